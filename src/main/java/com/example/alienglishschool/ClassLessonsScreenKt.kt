/*
 * Renders one lesson as a collapsible card: a tappable header row with the title, an optional
 * draft chip, an optional subtitle, an item count and an arrow, followed by a body that animates
 * in and out. The card keeps no state of its own. The caller owns expanded and changes it in
 * response to onToggle. The body's callbacks go straight to LessonCardContent, except item clicks,
 * which pass only the item's url to onOpenUrl.
 */
package com.example.alienglishschool

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// LessonCard: a card with the lesson title, draft chip, subtitle, item count,
// expand arrow and an animated body.

@Composable
internal fun LessonCard(
    lesson: Lesson,
    itemCount: Int,
    expanded: Boolean,
    items: List<LessonItem>,
    canEdit: Boolean,
    index: Int,
    onToggle: () -> Unit,
    onAddContent: () -> Unit,
    onEdit: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onMailTeacher: () -> Unit
) {
    PeyvCard(
        modifier = Modifier
            .padding(bottom = space8)
            .peyvStaggerIn(index)
    ) {
        // The whole header row is the tap target, so tapping anywhere on it calls onToggle; the
        // card only opens or closes when the caller passes a new expanded value.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .peyvRipple(onClick = onToggle),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text column all the width the arrow icon leaves, so long text
            // wraps or ellipsizes instead of pushing the icon off the card.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // With fill set to false the title takes only the width it needs, so the draft
                    // chip sits right after a short title, while a long title stops at two lines
                    // with an ellipsis.
                    Text(
                        text = lesson.title,
                        style = peyvBodyStrongStyle,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f, fill = false)
                    )
                    // The draft chip appears only when the viewer can edit and the lesson is
                    // unpublished.
                    if (canEdit && !lesson.isPublished) {
                        Spacer(Modifier.width(space8))
                        PeyvChip(text = stringResource(R.string.lesson_draft),
                            color = peyvWarning)
                    }
                }
                // An empty subtitle emits no Text, so no blank line is left under the title.
                if (lesson.subtitle.isNotEmpty()) {
                    Text(text = lesson.subtitle, style = peyvMicroStyle)
                }
                // The count comes from itemCount, not from items.size, so the two are passed
                // separately and can differ.
                Text(
                    text = String.format(stringResource(R.string.lesson_items_count), itemCount),
                    style = peyvMicroStyle
                )
            }
            // Rotating by 180 degrees turns the arrow around while the card is expanded; the null
            // contentDescription leaves the icon without an accessibility label.
            Icon(
                imageVector = Icons.Outlined.ExpandMore,
                contentDescription = null,
                tint = peyvInkMuted,
                modifier = Modifier.rotate(if (expanded) 180f else 0f)
            )
        }

        // On enter the fade takes 180 ms and the expansion 220 ms; on exit the fade takes 140 ms
        // and the shrink 200 ms, so in both directions the fade ends before the size change.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(180)) + expandVertically(tween(220)),
            exit = fadeOut(tween(140)) + shrinkVertically(tween(200))
        ) {
            LessonCardContent(
                items = items,
                showActions = canEdit,
                lesson = lesson,
                onItemClick = { onOpenUrl(it.url) },
                onAddContent = onAddContent,
                onEditLesson = onEdit,
                onContactTeacher = onMailTeacher,
            )
        }
    }
}
