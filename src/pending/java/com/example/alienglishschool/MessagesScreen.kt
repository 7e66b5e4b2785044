package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
 * Zero or negative times give "". Locale.US keeps the digits ASCII whatever the device locale.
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

    var me by remember { mutableStateOf<AppUser?>(null) }
    var allMessages by remember { mutableStateOf<List<Message>>(emptyList()) }
    var contacts by remember { mutableStateOf<List<MessageContact>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var tab by remember { mutableStateOf(MsgTab.INBOX) }
    var query by remember { mutableStateOf("") }
    var banner by remember { mutableStateOf<String?>(null) }

    // These strings are resolved during composition because stringResource cannot be called inside
    // the coroutines launched below.
    val failText = stringResource(R.string.msg_failed)
    val officeText = stringResource(R.string.msg_office)
    val noAppText = stringResource(R.string.msg_no_app_for_channel)

    // This is derived from me, which stays null until the load finishes. The lists below are keyed
    // on it, so they recompute once the user is known.
    val my = MessageRepository.myToken(me)

    // Runs once, when the screen enters composition. The user must load first because contactsFor
    // depends on it. The screen is marked seen only after its messages have been fetched.
    LaunchedEffect(Unit) {
        me = UserRepository.loadCurrentUser()
        contacts = MessageRepository.contactsFor(me)
        allMessages = MessageRepository.mine()
        LastSeenStore.markSeen(ctx, "messages")
        loading = false
    }

    val threads = remember(allMessages, my) {
        MessageRepository.threadsOf(allMessages, my)
    }
    // Received messages, newest first
    val inboxList = remember(allMessages, my) {
        // Messages with no positive createdAt are left out of both lists.
        allMessages.filter { it.createdAt > 0 && it.fromToken != my }
            .sortedByDescending { it.createdAt }
    }
    // Messages sent by the current user, newest first
    val sentList = remember(allMessages, my) {
        allMessages.filter { it.createdAt > 0 && it.fromToken == my }
            .sortedByDescending { it.createdAt }
    }

    PeyvAppScreen(
        title = stringResource(R.string.messages_title),
        showBack = true
    ) {
        // Tabs + compose toggle
        Tabs(
            tab = tab,
            onTab = { tab = it; query = "" },
            composing = tab == MsgTab.COMPOSE,
            onCompose = { tab = MsgTab.COMPOSE }
        )

        // COMPOSE is checked before loading, so the compose form opens even while messages are
        // still loading.
        when {
            tab == MsgTab.COMPOSE -> ComposeForm(
                contacts = contacts,
                me = me,
                channel = query.ifBlank { MessageRepository.CH_MESSAGES },
                onChannelChange = { query = it },
                onSend = { channel, recipient, text, sub ->
                    scope.launch {
                        val msg = MessageRepository.send(
                            me, channel, recipient.token, recipient.name, text, sub
                        )
                        if (msg == null) {
                            banner = failText
                        } else {
                            // After a send, the whole list is refetched rather than the returned
                            // message appended.
                            allMessages = MessageRepository.mine()
                            query = ""
                            // Saving to CH_SAVED lands on the Sent tab; every other channel lands
                            // on the Inbox.
                            tab = if (channel == MessageRepository.CH_SAVED)
                                MsgTab.SENT else MsgTab.INBOX
                        }
                    }
                },
                failText = failText,
                latin = false,
                onToggleDir = {}
            )

            loading -> Loading(R.string.messages_loading)

            tab == MsgTab.INBOX -> InboxList(
                items = if (query.isBlank()) inboxList
                else inboxList.filter {
                    // The match ignores case, so "hi" also finds "Hi".
                    it.body.contains(query, true) ||
                        it.senderName.contains(query, true)
                },
                query = query,
                onQueryChange = { query = it },
                me = me,
                resolveMe = { contacts.any { c -> c.token == it } || it == my },
                officeText = officeText,
                threadFor = { token ->
                    threads.firstOrNull { it.partnerToken == token }
                },
                onRead = { msg ->
                    if (msg.fromToken != my && msg.readAt == 0L) {
                        // Only received messages with readAt still 0 are marked read. The refetch
                        // picks up the new readAt, so reopening the message does not mark it read
                        // again.
                        scope.launch {
                            MessageRepository.markRead(msg.id)
                            allMessages = MessageRepository.mine()
                        }
                    }
                },
                onReply = { thread, text, sub ->
                    scope.launch {
                        val reply = MessageRepository.send(
                            me, MessageRepository.CH_DIRECT,
                            thread.partnerToken, thread.partnerName,
                            text, sub
                        )
                        if (reply == null) {
                            banner = failText
                        } else {
                            allMessages = MessageRepository.mine()
                        }
                    }
                },
                onOpenChannel = { intent ->
                    // No installed app can handle the channel link
                    runCatching { ctx.startActivity(intent) }
                        .onFailure { banner = noAppText }
                },
                failText = failText
            )

            else -> SentList(
                items = sentList,
                query = query,
                onQueryChange = { query = it },
                imFor = { channel ->
                    when (channel) {
                        // Any channel that matches no contact is shown with an empty name.
                        MessageRepository.CH_ADMINS -> officeText
                        else -> contacts.firstOrNull { it.token == channel }?.name ?: ""
                    }
                },
                onRead = { msg ->
                    if (msg.fromToken != my && msg.readAt == 0L) {
                        scope.launch {
                            MessageRepository.markRead(msg.id)
                            allMessages = MessageRepository.mine()
                        }
                    }
                },
                emptyHint = R.string.msg_no_sent
            )
        }
    }

    PeyvGreetingBanner(banner, { banner = null })
}


// ──────────────────────────────────────────────────────────────────────────
// Helpers
// ──────────────────────────────────────────────────────────────────────────

private enum class MsgTab { INBOX, SENT, COMPOSE }

private sealed interface StoreState {
    data object Idle : StoreState
    data class Need(val pkg: String, val name: String) : StoreState
}
