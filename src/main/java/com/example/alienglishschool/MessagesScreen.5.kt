/*
 * Builds the conversation thread of a messages screen: it keys and lays out messages in a lazy
 * list, draws each one as a bubble aligned by sender, and handles the reply text kept in a
 * MutableState. Sending reads the current text, passes it to the callback, then sets the state to
 * an empty string through setMsgReplyText.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

// ── Conversation thread ─────────────────────────────────────────────────

internal fun readThreadText(state: MutableState<String>): String = state.value

// Messages without an id fall back to their creation time as the list key.
public fun threadKey(message: Message): Any {
    // The id is read as a CharSequence only for the emptiness test. An empty id with createdAt 42
    // keys as "42"; a non-empty id keys as itself.
    val id: CharSequence = message.id
    return if (id.isEmpty()) message.createdAt.toString() else message.id
}

internal fun LazyListScope.threadItems(
    list: List<Message>,
    mySubscriptionId: String?,
) {
    // The key lambda and the item content both index into the same list. A null subscription id
    // becomes an empty string before it reaches threadItemContent.
    items(
        count = list.size,
        key = { i -> threadKey(list[i]) },
        itemContent = threadItemContent(list, mySubscriptionId.orEmpty()),
    )
}

internal fun threadTextChanged(state: MutableState<String>, it: String) { setMsgReplyText(state, it) }

internal fun sendThreadText(onSend: (String) -> Unit, state: MutableState<String>) {
    // The text must be read before it is cleared, or the callback would receive the empty string.
    onSend(readThreadText(state))
    setMsgReplyText(state, "")
}

@Composable
internal fun Bubble(
    message: Message,
    mine: Boolean,
) {
    // The row fills the full width, so End alignment pushes your own messages to the right edge
    // and others to the left.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = space8),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .clip(RoundedCornerShape(peyvCardRadius))
                .background(if (mine) peyvPurple else peyvSurfaceMuted)
                .padding(space12),
        ) {
            Text(
                text = message.body,
                style = if (mine) peyvBodyStyle.copy(color = peyvOnAccent) else peyvBodyStyle,
            )
            Spacer(Modifier.height(space4))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stampOf(message.createdAt),
                    style = if (mine) peyvMicroStyle.copy(color = peyvOnAccent) else peyvMicroStyle,
                )
                // A channel label appears only for channels other than "app", set apart from the
                // timestamp by a spacer.
                if (message.channel != "app") {
                    Spacer(Modifier.width(space8))
                    Text(
                        text = channelLabel(message.channel),
                        style = if (mine) peyvMicroStyle.copy(color = peyvOnAccent) else peyvMicroStyle,
                    )
                }
            }
        }
    }
}
