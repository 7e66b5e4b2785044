/*
 * Builds the parts of a dialog that adds or edits a lesson: a heading, a form, and save and cancel
 * buttons. The caller owns three MutableState holders for title, detail and the published flag,
 * and must pass the same instances to both the form and the save button. The form writes user
 * input into these holders as it changes. Save then reads them, trims the text and hands an
 * updated copy of the lesson to onSave.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource

/**
 * An empty id is treated as a new lesson and shows the add heading. Any other id shows the edit
 * heading.
 */
@Composable
private fun LessonDialogTitle(lesson: Lesson) {
    Text(
        text = stringResource(if (lesson.id.isEmpty()) R.string.lesson_add else R.string.lesson_edit),
        style = peyvCardTitleStyle,
    )
}

@Composable
private fun LessonDialogForm(
    title: MutableState<String>,
    detail: MutableState<String>,
    isPublished: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.peyvVerticalScroll(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each keystroke is stored in the title holder as typed. Trimming happens only when
        // saving.
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier
                .clip(RoundedCornerShape(peyvFieldRadius))
                .fillMaxWidth(),
            textStyle = peyvFieldStyle,
            label = { Text(stringResource(R.string.lesson_title_label), style = peyvChipStyle) },
            singleLine = true,
            shape = RoundedCornerShape(peyvFieldRadius),
            colors = peyvFieldColors(),
        )
        Spacer(Modifier.height(space8))
        // The detail field is also single-line and is stored untrimmed, like the title.
        OutlinedTextField(
            value = detail.value,
            onValueChange = { detail.value = it },
            modifier = Modifier
                .clip(RoundedCornerShape(peyvFieldRadius))
                .fillMaxWidth(),
            textStyle = peyvFieldStyle,
            label = { Text(stringResource(R.string.lesson_subtitle_label), style = peyvChipStyle) },
            singleLine = true,
            shape = RoundedCornerShape(peyvFieldRadius),
            colors = peyvFieldColors(),
        )
        Spacer(Modifier.height(space12))
        // The ripple on the whole row flips the flag, so tapping the label toggles publishing just
        // like the checkbox. The checkbox itself sets the flag to the value it reports.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(peyvChipRadius))
                .peyvRipple { isPublished.value = !isPublished.value }
                .padding(space8),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(
                checked = isPublished.value,
                onCheckedChange = { isPublished.value = it },
            )
            Spacer(Modifier.width(space8))
            Text(
                text = stringResource(R.string.lesson_publish),
                style = peyvBodyStyle,
            )
        }
    }
}

/**
 * Save does nothing while the title is blank. For example, "   " is ignored and no message is
 * shown, but " Verbs " is saved as "Verbs". The detail may be empty. copy keeps the lesson's id
 * and any fields not set here.
 */
@Composable
private fun LessonDialogSaveButton(
    onSave: (Lesson) -> Unit,
    lesson: Lesson,
    title: MutableState<String>,
    detail: MutableState<String>,
    isPublished: MutableState<Boolean>,
) {
    PeyvTertiaryButton(
        label = stringResource(R.string.save),
        color = peyvPurple,
        onClick = {
            if (title.value.isBlank().not()) {
                onSave(
                    lesson.copy(
                        title = title.value.trim(),
                        detail = detail.value.trim(),
                        isPublished = isPublished.value,
                    ),
                )
            }
        },
    )
}

/**
 * Cancel only calls onDismiss. It leaves the state holders unchanged.
 */
@Composable
private fun LessonDialogCancelButton(onDismiss: () -> Unit) {
    PeyvTertiaryButton(
        label = stringResource(R.string.cancel),
        onClick = onDismiss,
    )
}
