/*
 * Sends a reply to an open thread's other party under the user's display name, then toasts
 * failedMsg on failure or reloads messages.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun sendReply(
    open: MessageThread,
    body: String,
    failedMsg: String,
    user: MutableState<AppUser?>,
    messages: MutableState<List<Message>>,
    toast: MutableState<String>
) {
    val to = MessageContact(open.otherToken, open.otherName, "")
    val ok = MessageRepository.send(to, body, UserRepository.displayName(user.value))
    if (!ok) {
        toast.value = failedMsg
    } else {
        reload(messages)
    }
}
