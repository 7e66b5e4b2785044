package com.example.alienglishschool

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Expanded content of the lesson card: the lesson's content rows, the add and edit
// actions, and the teacher's name and contact.
@Composable
fun AnimatedVisibilityScope.LessonCardContent(
    items: List<LessonItem>,
    showActions: Boolean,
    lesson: Lesson,
    onItemClick: (LessonItem) -> Unit,
    onAddContent: () -> Unit,
    onEditLesson: () -> Unit,
    onContactTeacher: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(Modifier.height(space12))
        PeyvHairline()
        Spacer(Modifier.height(space12))
        // An empty list shows a placeholder instead of leaving the card blank.
        if (items.isEmpty()) {
            Text(stringResource(R.string.no_content), style = peyvMicroStyle)
        } else {
            items.forEach { item ->
                ContentRow(item, onItemClick)
                // A spacer follows every row, including the last, before the actions or the
                // teacher section.
                Spacer(Modifier.height(space8))
            }
        }
        // The add and edit buttons appear only when the caller allows actions.
        if (showActions) {
            Spacer(Modifier.height(space4))
            Row {
                PeyvTertiaryButton(stringResource(R.string.content_add), onAddContent, textColor = peyvPurple)
                PeyvTertiaryButton(stringResource(R.string.lesson_edit), onEditLesson)
            }
        }

        // Teacher-contact wrapper — shown only when a teacher is assigned
        // to the lesson.
        if (lesson.teacherName.isNotEmpty()) {
            Spacer(Modifier.height(space8))
            PeyvHairline()
            Spacer(Modifier.height(space12))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the name column the remaining width, which pushes the contact
                // pill to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.lesson_teacher), style = peyvMicroStyle)
                    Text(lesson.teacherName, style = peyvBodyStrongStyle)
                }
                // The contact pill needs an email. A teacher without one is shown by name only.
                if (lesson.teacherEmail.isNotEmpty()) {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(peyvPillRadius))
                            .background(peyvPurpleSoft)
                            .peyvRipple(onClick = onContactTeacher)
                            .padding(horizontal = space12, vertical = space8),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The content description is null because the text next to the icon
                        // already labels the action.
                        Icon(
                            Icons.Outlined.MailOutline,
                            null,
                            Modifier.size(space16),
                            tint = peyvPurple
                        )
                        // This gap is 2.dp wider than space4.
                        Spacer(Modifier.width(space4 + 2.dp))
                        Text(
                            text = stringResource(R.string.contact_teacher),
                            style = peyvChipStyle.copy(color = peyvPurple)
                        )
                    }
                }
            }
        }
    }
}
