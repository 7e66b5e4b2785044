/*
 * Renders two pieces of lesson UI: a row for one lesson content item and a dialog for creating or
 * editing a lesson. ContentRow never opens anything itself; it only passes the item's URL up
 * through onOpenUrl. LessonDialog keeps its edits in local state and returns them as a copy of the
 * lesson through onSave. Saving does not close the dialog, so the caller decides when to dismiss
 * it.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
internal fun ContentRow(item: LessonItem, onOpenUrl: (String) -> Unit) {
    // The row only gets a click handler when the URL is non-empty, so items without a URL render
    // the same but ignore taps.
    val hasUrl = item.url.isNotEmpty()
    // Clip comes before the click modifier so anything peyvRipple draws stays inside the rounded
    // shape. Padding comes after it, so the padding is part of the tappable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(peyvChipRadius))
            .then(
                if (hasUrl) Modifier.peyvRipple { onOpenUrl(item.url) } else Modifier
            )
            .padding(vertical = space4)
    ) {
        // Only the exact strings "file" and "link" get their own icons; any other type, including
        // an empty one, falls back to the arrow.
        val icon = when (item.type) {
            "file" -> Icons.Outlined.Description
            "link" -> Icons.Outlined.Link
            else -> Icons.AutoMirrored.Filled.KeyboardArrowRight
        }
        // A null contentDescription means the icon is not announced on its own.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(space16 + 2.dp),
            tint = peyvPurple
        )
        Spacer(Modifier.width(space8))
        // Weight 1f gives the text column all the width left after the icon and spacer.
        Column(modifier = Modifier.weight(1f)) {
            // Empty title or body text is skipped entirely rather than leaving a blank line.
            if (item.title.isNotEmpty()) {
                Text(item.title, style = peyvBodyStrongStyle)
            }
            if (item.body.isNotEmpty()) {
                Text(item.body, style = peyvBodyStyle)
            }
            // Empty parts are dropped before joining, so if authorName is empty and stamp returns
            // a value, meta is just that value with no leading separator. If both are empty, the
            // meta line is hidden.
            val meta = listOf(item.authorName, stamp(item.createdAt))
                .filter { it.isNotEmpty() }
                .joinToString(" · ")
            if (meta.isNotEmpty()) {
                Text(meta, style = peyvMicroStyle)
            }
        }
    }
}

@Composable
internal fun LessonDialog(
    lesson: Lesson,
    onDismiss: () -> Unit,
    onSave: (Lesson) -> Unit
) {
    // Holds the in-progress edits until they are saved.
    var title by remember { mutableStateOf(lesson.title) }
    // These states are remembered without a key, so they are seeded from lesson only on first
    // composition. A new lesson passed in while the dialog stays open keeps the earlier values.
    var subtitle by remember { mutableStateOf(lesson.subtitle) }
    var isPublished by remember { mutableStateOf(lesson.isPublished) }
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface,
        title = { Text(stringResource(if (lesson.id.isEmpty()) R.string.lesson_add else R.string.lesson_edit)) },
        text = {
            Column {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text(stringResource(R.string.lesson_title_label)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                Spacer(Modifier.height(space12))
                OutlinedTextField(
                    value = subtitle,
                    onValueChange = { subtitle = it },
                    label = { Text(stringResource(R.string.lesson_subtitle_label)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                Spacer(Modifier.height(space12))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.lesson_publish),
                        style = peyvBodyStyle,
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = space8)
                    )
                    // Toggling only changes local state; nothing is published until Save is
                    // pressed.
                    Switch(
                        checked = isPublished,
                        onCheckedChange = { isPublished = it }
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(
                        lesson.copy(
                            title = title,
                            subtitle = subtitle,
                            isPublished = isPublished
                        )
                    )
                },
                enabled = title.isNotEmpty()
            ) {
                // Save is disabled while the title is empty. The check does not trim, so a title
                // of only spaces still enables it. The copy keeps id and every other field of the
                // original lesson.
                Text(stringResource(R.string.save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel just calls onDismiss, so unsaved edits are lost with the dialog's local
                // state.
                Text(stringResource(R.string.cancel))
            }
        }
    )
}
