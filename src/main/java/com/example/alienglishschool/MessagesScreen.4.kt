/*
 * Shows one message thread as a heading, a time-ordered message list and a draft row with a send
 * button. The draft lives in a state holder keyed to the thread id. It is read through
 * readThreadText, updated through threadTextChanged and handed with onSend to sendThreadText. One
 * blank check on the draft sets the button's colour, tap handling and icon tint.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

// Draws one conversation with its message list, draft field and send button.
@Composable
internal fun ThreadView(
    thread: MessageThread,
    me: String,
    officeName: String,
    messages: List<Message>,
    onSend: (String) -> Unit,
) {
    // The draft is reset whenever another thread is shown.
    val state = remember(thread.threadId) { mutableStateOf("") }
    // Threads whose other token is exactly "admin" are titled with officeName; every other thread
    // uses the other party's name.
    val heading = if (thread.otherToken == "admin") officeName else thread.otherName
    Column(Modifier.fillMaxSize()) {
        Text(
            heading, style = peyvCardTitleStyle,
            modifier = Modifier.padding(horizontal = peyvScreenMargin, vertical = space8)
        )
        PeyvHairline()
        // Messages with a createdAt of zero or less are dropped, and the rest go oldest first; for
        // example, times 0, 30 and 10 give 10 then 30.
        val sorted = messages.filter { it.createdAt > 0L }
            .sortedBy { it.createdAt }
        // A weight of 1 gives the list all height left between the two hairlines, which keeps the
        // draft row at the bottom of the screen.
        PeyvLazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(
                horizontal = peyvScreenMargin, vertical = space12
            )
        ) {
            threadItems(sorted, me)
        }
        PeyvHairline()
        // Bottom alignment keeps the button level with the field's last line as the field grows to
        // four lines.
        Row(
            modifier = Modifier.fillMaxWidth().padding(peyvScreenMargin),
            verticalAlignment = Alignment.Bottom
        ) {
            // The draft is read once per composition, so the field, background, ripple and tint
            // all use the same value.
            val draftText = readThreadText(state)
            // No keyboard action is set, so the keyboard never sends; only the button does.
            OutlinedTextField(
                value = draftText,
                onValueChange = { threadTextChanged(state, it) },
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(peyvFieldRadius)),
                textStyle = peyvFieldStyle,
                placeholder = { Text(stringResource(R.string.msg_write), style = peyvFieldStyle) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
                maxLines = 4,
                shape = RoundedCornerShape(peyvFieldRadius),
                colors = peyvFieldColors()
            )
            Spacer(Modifier.width(space8))
            // The tap is enabled only for non-blank drafts, so a draft of two spaces gets the
            // muted background and cannot be sent.
            Box(
                Modifier.size(peyvMinTouch).clip(CircleShape)
                    .background(if (draftText.isBlank()) peyvSurfaceMuted else peyvPurple)
                    .peyvRipple(enabled = draftText.isNotBlank(), onClick = { sendThreadText(onSend, state) }),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = stringResource(R.string.msg_send),
                    tint = if (draftText.isBlank()) peyvInkFaint else peyvOnAccent,
                    modifier = Modifier.size(space24 - 2.dp)
                )
            }
        }
    }
}
