package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MarkEmailRead
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextOverflow

/** Filled pill tab with a label, an optional badge and press feedback. */
@Composable
internal fun TabChip(
    label: String,
    badge: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val bg = if (selected) peyvPurple else peyvSurfaceMuted
    val shape = RoundedCornerShape(peyvChipRadius)
    // The ripple comes after the clip and the fill, so the press feedback stays inside the rounded
    // pill and draws over the background. The minimum height keeps the tap target at least
    // peyvMinTouch even for short labels.
    val base = modifier
        .heightIn(min = peyvMinTouch)
        .clip(shape)
        .background(bg)
        .peyvRipple(onClick = onClick)
    Box(
        modifier = base,
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                style = if (selected) peyvBodyStrongStyle.copy(color = peyvOnAccent) else peyvBodyStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // An empty badge adds neither text nor spacer, so the label stays centred.
            if (badge.isNotEmpty()) {
                Spacer(Modifier.width(space4))
                Text(
                    text = badge,
                    style = peyvMicroStyle.copy(color = if (selected) peyvOnAccent else peyvInkFaint)
                )
            }
        }
    }
}

/** Lazy list of message rows with an "empty" state. */
@Composable
internal fun ColumnScope.MessageLog(
    messages: List<Message>,
    me: String,
    lastSeen: Long,
    emptyText: String,
    nameOf: (Message) -> String,
    subtitleOf: (Message) -> String,
    onClick: (Message) -> Unit
) {
    // An empty list shows the empty state with the same weight as the list, so it fills the space
    // the list would take. The early return leaves no list behind it.
    if (messages.isEmpty()) {
        PeyvEmptyState(icon = Icons.Outlined.MarkEmailRead, message = emptyText, modifier = Modifier.weight(1f).fillMaxWidth())
        return
    }
    PeyvLazyColumn(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        contentPadding = PaddingValues(
            start = peyvScreenMargin, end = peyvScreenMargin, bottom = space32
        )
    ) {
        // Stable key: the message id, or thread and time when the id is empty.
        itemsIndexed(
            messages,
            key = { _, m -> if (m.id.isEmpty()) "${m.threadId}-${m.createdAt}" else m.id }
        ) { _, message ->
            val mine = message.fromToken == me
            // Received after the screen was last opened.
            val unread = !mine && message.createdAt > lastSeen
            val a11y = PeyvA11y.description(
                peer = nameOf(message),
                content = message.body,
                mine = mine
            )
            // The row's own text is replaced by one description, so a screen reader speaks it
            // once. Messages you sent are never marked unread.
            PeyvListRow(
                title = { Text(nameOf(message), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                subtitle = { Text(subtitleOf(message), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                trailingContent = {
                    Text(peyvRelativeTime(message.createdAt), style = peyvMicroStyle.copy(color = if (unread) peyvPurple else peyvInkFaint))
                },
                onClick = { onClick(message) },
                modifier = Modifier.clearAndSetSemantics { contentDescription = a11y }
            )
        }
    }
}
