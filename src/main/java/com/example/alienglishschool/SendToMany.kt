/*
 * Sends one body to many recipients, also handing email or SMS to an external app, then toasts
 * failure, a missing app, or the sent count; any success reloads messages and opens the Sent tab.
 */
package com.example.alienglishschool

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun sendToMany(
    recipients: List<MessageContact>,
    body: String,
    channel: String,
    context: Context,
    subject: String,
    failedMsg: String,
    noAppMsg: String,
    user: MutableState<AppUser?>,
    toast: MutableState<String>,
    messages: MutableState<List<Message>>,
    tab: MutableState<MsgTab>
) {
    val me = UserRepository.displayName(user.value)
    val sent = MessageRepository.sendMany(recipients, body, me, channel)
    // Email and SMS are handed to an external app; other channels need none
    val handed = when (channel) {
        "email" -> openEmail(context, recipients, subject, body)
        "sms" -> openSms(context, recipients, body)
        else -> true
    }
    // A zero count is checked first, so failedMsg wins even when no app was found.
    val msg = when {
        sent == 0 -> failedMsg
        !handed -> noAppMsg
        else -> context.getString(R.string.msg_sent_count, peyvNumerals(sent))
    }
    toast.value = msg
    if (sent > 0) {
        reload(messages)
        tab.value = MsgTab.SENT
    }
}
