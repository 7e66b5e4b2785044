/*
 * Builds the messages screen: an inbox, a sent list, a compose pane and an open conversation view.
 * On first composition it loads the user, their contacts and messages, reads the previous visit
 * time and then marks the screen seen. The inbox, sent and thread lists are derived from one
 * shared message list, so they refresh when that list is replaced. Sends and replies run in the
 * screen's coroutine scope and write results back through the MutableState holders.
 */
package com.example.alienglishschool

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val RecipientMark = 24.dp
private val RecipientAvatar = 36.dp

/**
 * Zero or negative times give an empty string. Other values use a US-locale pattern in the
 * device's default time zone. A new formatter is made per call because SimpleDateFormat instances
 * are not thread-safe.
 */
internal fun stampOf(ms: Long): String =
    if (ms <= 0L) ""
    else SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(ms))

// ──────────────────────────────────────────────────────────────────────────
// Screen
// ──────────────────────────────────────────────────────────────────────────

@Composable
fun MessagesScreen(onBack: () -> Unit = {}) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // Held as MutableState so sendReply / sendToMany can write them.
    val me = remember { mutableStateOf<AppUser?>(null) }
    val allMessages = remember { mutableStateOf<List<Message>>(emptyList()) }
    val contacts = remember { mutableStateOf<List<MessageContact>>(emptyList()) }
    // Stays true until the load effect finishes, so the empty-list text is not shown before data
    // arrives.
    var loading by remember { mutableStateOf(true) }
    val tab = remember { mutableStateOf(MsgTab.INBOX) }
    // The open conversation's threadId; "" shows the tab's list.
    val openId = remember { mutableStateOf("") }
    // The banner text; "" shows none.
    val banner = remember { mutableStateOf("") }
    // When the screen was opened before this visit; received messages newer than it are unread.
    var lastSeen by remember { mutableStateOf(Long.MAX_VALUE) }

    // Resolved here because stringResource is composable and cannot be called inside the launched
    // coroutines.
    val failText = stringResource(R.string.msg_failed)
    val officeText = stringResource(R.string.msg_office)
    val noAppText = stringResource(R.string.msg_no_app_for_channel)

    // Recomputed on every recomposition from the current user, which is null until the load effect
    // sets it.
    val my = MessageRepository.myToken(me.value)

    // The user must load before contacts are requested for them. lastSeen is read before markSeen;
    // if read after, it would hold this visit's time and nothing would count as unread.
    LaunchedEffect(Unit) {
        setAppUser(me, UserRepository.loadCurrentUser())
        setContactList(contacts, MessageRepository.contactsFor(me.value))
        reload(allMessages)
        lastSeen = LastSeenStore.lastSeen(ctx, LastSeenStore.KEY_MESSAGES)
        LastSeenStore.markSeen(ctx, LastSeenStore.KEY_MESSAGES)
        loading = false
    }

    val threads = remember(allMessages.value, my) {
        MessageRepository.threadsOf(allMessages.value, my)
    }
    // Received messages, newest first
    val inboxList = remember(allMessages.value, my) {
        // Messages with no positive createdAt are left out of both lists.
        allMessages.value.filter { it.createdAt > 0 && it.fromToken != my }
            .sortedByDescending { it.createdAt }
    }
    // Messages sent by the current user, newest first
    val sentList = remember(allMessages.value, my) {
        allMessages.value.filter { it.createdAt > 0 && it.fromToken == my }
            .sortedByDescending { it.createdAt }
    }
    // This is null when openId is empty or no thread has that id any more.
    val open = threads.firstOrNull { it.threadId == openId.value }
    // Back closes an open conversation first.
    BackHandler(enabled = open != null) { setOpenMsgId(openId, "") }

    PeyvAppScreen(title = stringResource(R.string.messages_title)) {
        // The badge counts inbox messages newer than lastSeen. For example, with lastSeen 1000 and
        // messages at 900 and 1500, it shows 1. Picking a tab also closes any open conversation.
        TabStrip(tab.value, inboxList.count { it.createdAt > lastSeen }) {
            setMsgCurrentTab(tab, it)
            setOpenMsgId(openId, "")
        }

        when {
            // Checked before loading, so the compose pane shows even while data is still loading.
            tab.value == MsgTab.COMPOSE -> ComposePane(contacts.value, officeText) { recipients, channel, subject, body ->
                scope.launch {
                    sendToMany(recipients, body, channel, ctx, subject, failText, noAppText, me, banner, allMessages, tab)
                }
            }

            loading -> Text(
                stringResource(R.string.messages_loading), style = peyvBodyMutedStyle,
                modifier = Modifier.padding(horizontal = peyvScreenMargin)
            )

            // The view is given only the messages whose threadId matches the open thread.
            open != null -> ThreadView(open, my, officeText, allMessages.value.filter { it.threadId == open.threadId }) { text ->
                scope.launch { sendReply(open, text, failText, me, allMessages, banner) }
            }

            // The office writes and is written to under one token, shown with the office name.
            tab.value == MsgTab.INBOX -> MessageLog(
                inboxList, my, lastSeen, stringResource(R.string.msg_no_inbox),
                nameOf = { if (it.fromToken == MessageRepository.ADMIN_TOKEN) officeText else it.fromName },
                subtitleOf = { it.body },
                onClick = { setOpenMsgId(openId, it.threadId) }
            )

            else -> MessageLog(
                sentList, my, lastSeen, stringResource(R.string.msg_no_sent),
                nameOf = { if (it.toToken == MessageRepository.ADMIN_TOKEN) officeText else it.toName },
                subtitleOf = { it.body },
                onClick = { setOpenMsgId(openId, it.threadId) }
            )
        }
    }

    // An empty text maps to null, which hides the banner; dismissing it clears the text.
    PeyvGreetingBanner(banner.value.ifEmpty { null }) { banner.value = "" }
}

/** Fetches the user's messages again into [messages]. */
internal suspend fun reload(messages: MutableState<List<Message>>) {
    // Replaces the whole list, which makes every list remembered on it recompute.
    setMsgList(messages, MessageRepository.mine())
}


// ──────────────────────────────────────────────────────────────────────────
// Helpers
// ──────────────────────────────────────────────────────────────────────────

private sealed interface StoreState {
    data object Idle : StoreState
    /**
     * As a data class, two Need values with equal pkg and name compare equal.
     */
    data class Need(val pkg: String, val name: String) : StoreState
}
