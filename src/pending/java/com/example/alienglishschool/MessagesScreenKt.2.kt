package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.runtime.CompositionLocalProvider

@Composable
private fun ColumnScope.ComposePane(
    contacts: List<MessageContact>,
    officeName: String,
    onSend: (List<MessageContact>, String, String, String) -> Unit
) {
    // Default channel is "app"; the author can switch to "email" / "sms" per message.
    var channel by remember { mutableStateOf("app") }
    // Recipients are tracked by token, so the selection survives recomposition while the contacts
    // list changes.
    var selectedTokens by remember { mutableStateOf(emptySet<String>()) }
    var subject by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }

    // A contact is reachable on a channel only if they have the matching handle.
    fun reachable(c: MessageContact): Boolean = when (channel) {
        "email" -> c.email.isNotBlank()
        "sms" -> c.phone.isNotBlank()
        else -> true
    }
    // Contacts with a blank name are shown under the office name.
    fun label(c: MessageContact): String = c.name.ifBlank { officeName }
    // Selection outlives channel switches. Tokens of contacts unreachable on the current channel
    // stay selected but are left out here, so switching back restores them. Tokens with no
    // matching contact are ignored.
    val recipients = contacts.filter { it.token in selectedTokens && reachable(it) }
    // Scrolling column holding the whole compose form.
    Column(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .peyvVerticalScroll().padding(horizontal = peyvScreenMargin),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PeyvSectionHeader(stringResource(R.string.msg_channel))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Channel switcher, one tab per entry of Message.CHANNELS.
            Message.CHANNELS.forEachIndexed { idx, ch ->
                if (idx > 0) Spacer(Modifier.width(space8))
                TabChip(channelLabel(ch), "", channel == ch, { channel = ch }, Modifier.weight(1f))
            }
        }
        // Hint that explains what each channel does.
        if (channel != "app") {
            Spacer(Modifier.height(space8))
            Text(
                stringResource(if (channel == "email") R.string.msg_email_hint else R.string.msg_sms_hint),
                style = peyvCaptionStyle
            )
        }

        Spacer(Modifier.height(space16))
        Row(verticalAlignment = Alignment.CenterVertically) {
            PeyvSectionHeader(stringResource(R.string.msg_recipients), Modifier.weight(1f))
            if (selectedTokens.isNotEmpty()) {
                PeyvTertiaryButton(stringResource(R.string.msg_clear), { selectedTokens = emptySet() })
            }
        }
        // Group-select chips — quickly pick all teachers / students / parents.
        // Only contacts reachable on the active channel are selectable.
        val groups = listOf("teacher" to R.string.msg_group_teachers, "student" to R.string.msg_group_students, "parent" to R.string.msg_group_parents)
        Row(verticalAlignment = Alignment.CenterVertically) {
            groups.forEachIndexed { i, (role, labelRes) ->
                val group = contacts.filter { it.role == role && reachable(it) }
                if (group.isNotEmpty()) {
                    if (i > 0) Spacer(Modifier.width(space8))
                    PeyvSecondaryButton(stringResource(labelRes), {
                        // Adds to the current selection rather than replacing it. Since
                        // selectedTokens is a set, pressing the same group twice changes nothing.
                        selectedTokens = selectedTokens + group.map { it.token }
                    })
                }
            }
        }
        Spacer(Modifier.height(space8))
        if (contacts.isEmpty()) {
            Text(stringResource(R.string.msg_none_avail), style = peyvBodyMutedStyle)
        } else {
            // Contacts whose role is not one of these four are never listed, and no group button
            // covers them, so they cannot be selected.
            listOf("admin", "teacher", "student", "parent").forEach { role ->
                val group = contacts.filter { it.role == role }
                if (group.isNotEmpty()) {
                    // Counts only selected contacts reachable now. With 5 teachers, 3 selected and
                    // one lacking an email, the email channel shows "2/5".
                    val count = group.count { it.token in selectedTokens && reachable(it) }
                    Row(Modifier.fillMaxWidth().padding(top = space8), verticalAlignment = Alignment.CenterVertically) {
                        PeyvSectionHeader(peyvRolePlural(role), Modifier.weight(1f))
                        // Selected count, kept left-to-right in right-to-left locales.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            Text("${count.peyvNumerals()}/${group.size.peyvNumerals()}", style = peyvCaptionStyle)
                        }
                    }
                    group.forEach { contact ->
                        RecipientRow(contact, label(contact), contact.token in selectedTokens && reachable(contact),
                            reachable(contact), channel) {
                            selectedTokens = if (contact.token in selectedTokens) selectedTokens - contact.token else selectedTokens + contact.token
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(space16))
        // Subject field only for the email channel.
        if (channel == "email") {
            OutlinedTextField(value = subject, onValueChange = { subject = it }, modifier = Modifier.fillMaxWidth(),
                textStyle = peyvFieldStyle, label = { Text(stringResource(R.string.msg_subject), style = peyvChipStyle) }, singleLine = true, colors = peyvFieldColors())
            Spacer(Modifier.height(space12))
        }
        OutlinedTextField(value = body, onValueChange = { body = it }, modifier = Modifier.fillMaxWidth(),
            textStyle = peyvFieldStyle, label = { Text(stringResource(R.string.msg_body), style = peyvChipStyle) }, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default), minLines = 4, colors = peyvFieldColors())
        Spacer(Modifier.height(space12))
        Text(stringResource(R.string.msg_recipients_count, recipients.size.peyvNumerals()), style = peyvCaptionStyle)
        Spacer(Modifier.height(space12))
        PeyvPrimaryButton(stringResource(R.string.msg_send_now), {
            // The subject is passed on every channel, including a value typed earlier under email.
            onSend(recipients, channel, subject, body)
            // Only the selection is cleared after sending. The channel, subject and body are kept
            // for the next message.
            selectedTokens = emptySet()
        }, Modifier.fillMaxWidth(), recipients.isNotEmpty() && body.isNotBlank())
        Spacer(Modifier.height(space32))
    }
}
