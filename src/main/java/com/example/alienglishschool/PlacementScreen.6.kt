/*
 * Holds the buttons of a schedule dialog and a dialog for recording a placement result. The
 * schedule buttons read the caller's date, time and teacher-id states only when clicked.
 * ResultDialog keeps the level id, score text and note in its own state, seeded from the
 * placement. It returns them through onSave only when a level is chosen.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.sp

// Confirm button of the schedule dialog; hands over the chosen teacher, or null when none matches.
@Composable
private fun ScheduleDialogConfirmButton(onConfirm: (String, String, Teacher?) -> Unit, teachers: List<Teacher>, date: MutableState<String>, time: MutableState<String>, teacherId: MutableState<String>): Unit {
    // Only the date has to be non-blank, so the time may be confirmed empty. The teacher is the
    // first whose id equals teacherId, so an id with no match gives null.
    TextButton(
        enabled = !date.value.isBlank(),
        onClick = remember(onConfirm, teachers) {
            { onConfirm(date.value, time.value, teachers.firstOrNull { it.id == teacherId.value }) }
        },
        content = lambdaMinus118065774
    )
}

/**
 * The dismiss button only forwards to onDismiss and passes no values back.
 */
@Composable
private fun ScheduleDialogDismissButton(onDismiss: () -> Unit): Unit {
    TextButton(onClick = onDismiss, content = lambdaMinus1274380061)
}

@Composable
internal fun ResultDialog(placement: Placement, levels: List<Level>, onDismiss: () -> Unit, onSave: (String, Int, String) -> Unit) {
    // These remember calls have no keys, so the fields are seeded once per composition. If a
    // different placement arrives while the dialog stays shown, the old values remain.
    val levelId = remember { mutableStateOf(placement.resultLevelId) }
    // A score of zero or below shows as an empty field, for example 0 gives "" and 85 gives "85".
    val score = remember { mutableStateOf(if (placement.score > 0) placement.score.toString() else "") }
    val note = remember { mutableStateOf(placement.note) }
    AlertDialog(
        modifier = peyvDialogEnter(),
        onDismissRequest = onDismiss,
        title = lambda1310349227,
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(placement.studentName, color = peyvInkMuted, fontSize = 13.sp)
                Spacer(Modifier.height(space12))
                Text(
                    stringResource(R.string.placement_result_explain),
                    color = peyvInkFaint,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(space12))
                // Selection goes by label, so the first level with that label wins among
                // duplicates. An unknown label falls back to the first level's id, or to "" when
                // the list is empty, which disables saving.
                PeyvChoiceDropdown(
                    label = stringResource(R.string.level_of_student),
                    options = levels.map { it.label },
                    selected = LevelRepository.labelOf(levels, levelId.value),
                    onSelect = remember(levels) {
                        { label: String ->
                            levelId.value = levels.firstOrNull { it.label == label }?.id ?: levels.firstOrNull()?.id ?: ""
                        }
                    },
                    placeholder = stringResource(R.string.level_none),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(space12))
                // Non-digits are removed as typed, so "8a5" becomes "85". The English hint locale
                // asks the keyboard for Western digits.
                OutlinedTextField(
                    value = score.value,
                    onValueChange = remember { { s: String -> score.value = s.filter { it.isDigit() } } },
                    singleLine = true,
                    textStyle = peyvLtrFieldStyle,
                    label = lambda1285975801,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, hintLocales = LocaleList(Locale("en"))),
                    colors = peyvFieldColors(),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(space12))
                // The note is stored exactly as typed, and blank is allowed.
                OutlinedTextField(
                    value = note.value,
                    onValueChange = remember { { it: String -> note.value = it } },
                    singleLine = false,
                    minLines = 2,
                    textStyle = peyvFieldStyle,
                    label = lambdaMinus1250390672,
                    colors = peyvFieldColors(),
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = !levelId.value.isBlank(),
                onClick = remember(onSave, levelId, score, note) {
                    { onSave(levelId.value, score.value.toIntOrNull() ?: 0, note.value) }
                },
                content = lambda1633463960
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = lambda16023510)
        },
        containerColor = peyvSurface
    )
}
