/*
 * Holds the state-changing and intent-launching helpers for a message composer whose channel,
 * selected recipient tokens, subject and body live in MutableState objects owned by the caller.
 * Selection helpers edit the token set. The send helper passes only selected, reachable recipients
 * and the current texts to a callback, then resets the draft. openEmail and openSms hand the
 * message to an external app through ACTION_SENDTO and return false instead of throwing when
 * nothing can be sent.
 */
package com.example.alienglishschool

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/** A recipient's display label: admins show the given admin label, everyone else their name. */
private fun label(adminLabel: String, contact: MessageContact): String =
    if (contact.role == "admin") adminLabel else contact.name

/**
 * Is this recipient reachable on the selected channel? For in-app every person is reachable;
 * for email they need an email address, for text an SMS number.
 */
private fun reachable(selectedChannel: MutableState<String>, contact: MessageContact): Boolean =
    when (selectedChannel.value) {
        "email" -> contact.email.isNotBlank()
        "sms"   -> contact.phone.isNotBlank()
        else    -> true
    }

private fun selectChannel(c: String, selectedChannel: MutableState<String>) {
    selectedChannel.value = c
}

private fun clearTokens(selectedTokens: MutableState<Set<String>>) {
    selectedTokens.value = emptySet()
}

/**
 * Merges into the current selection rather than replacing it, so tokens picked from outside this
 * recipient list stay selected; being a Set, already-selected tokens are not duplicated.
 */
private fun selectAllTokens(recipients: List<MessageContact>, selectedTokens: MutableState<Set<String>>) {
    selectedTokens.value = selectedTokens.value + recipients.map { it.token }
}

/** "selected / total" counter, highlighted once anything is selected. */
@Composable
private fun SelectedCount(selectedCount: Int, recipients: List<MessageContact>) {
    Text(
        "$selectedCount / ${recipients.size}",
        modifier = Modifier.padding(bottom = space12),
        style = peyvMicroStyle.copy(color = if (selectedCount > 0) peyvPurple else peyvInkFaint),
    )
}

/**
 * Flips one contact's membership, so tapping the same contact twice leaves the selection as it
 * was.
 */
private fun toggleToken(contact: MessageContact, selectedTokens: MutableState<Set<String>>) {
    selectedTokens.value = if (contact.token in selectedTokens.value)
        selectedTokens.value - contact.token else selectedTokens.value + contact.token
}

private fun onSubjectChange(subjectText: MutableState<String>, it: String) = run { subjectText.value = it }

private fun onBodyChange(bodyText: MutableState<String>, it: String) = run { bodyText.value = it }

private fun onSend(
    onSend: (List<MessageContact>, String, String, String) -> Unit,
    recipients: List<MessageContact>,
    selectedChannel: MutableState<String>,
    subjectText: MutableState<String>,
    bodyText: MutableState<String>,
    selectedTokens: MutableState<Set<String>>,
) {
    // For example, with tokens {a, b, c} selected on "sms" and b having a blank phone, the
    // callback receives only a and c.
    onSend(
        recipients.filter { it.token in selectedTokens.value && reachable(selectedChannel, it) },
        selectedChannel.value, subjectText.value, bodyText.value,
    )
    // The draft is cleared only after the callback returns, so the callback still sees the texts
    // it was given; if it throws, nothing is cleared.
    selectedTokens.value = emptySet()
    subjectText.value = ""
    bodyText.value = ""
}

@Composable
internal fun channelLabel(c: String): String = when (c) {
    "email" -> stringResource(R.string.msg_channel_email)
    "sms" -> stringResource(R.string.msg_channel_sms)
    else -> stringResource(R.string.msg_channel_app)
}

internal fun openEmail(
    context: Context,
    recipients: List<MessageContact>,
    subject: String,
    body: String
): Boolean {
    // Blank addresses are dropped here too, so a call with unfiltered recipients still builds a
    // usable list.
    val addrs = recipients.map { it.email }.filter { it.isNotBlank() }
    if (addrs.isEmpty()) return false
    // Returns true once an activity has been launched; a missing handler yields false instead of
    // crashing.
    return try {
        context.startActivity(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, addrs.toTypedArray())
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
        ); true
    } catch (_: ActivityNotFoundException) {
        false
    }
}

internal fun openSms(
    context: Context,
    recipients: List<MessageContact>,
    body: String
): Boolean {
    val phones = recipients.map { it.phone }.filter { it.isNotBlank() }
    if (phones.isEmpty()) return false
    return try {
        context.startActivity(
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${phones.joinToString(";")}"))
                .putExtra("sms_body", body)
        ); true
    } catch (_: ActivityNotFoundException) {
        false
    }
}
