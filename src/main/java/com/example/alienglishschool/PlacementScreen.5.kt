/*
 * Maps a placement status string to a localized label and shows a dialog for setting a placement's
 * date, time and assessor. The dialog copies three values from the placement into local state. The
 * date, time and dropdown fields edit only that local state, and the caller sees the values only
 * through onSave when the confirm button is pressed. Both tapping outside and Cancel go to
 * onDismiss and send nothing back. The assessor is held as a teacher id while editing and is
 * turned back into a Teacher only on save.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

/**
 * Only the exact strings "placed" and "scheduled" get their own labels; any other value, such as
 * "cancelled" or a different casing like "Placed", is shown with the requested label.
 */
@Composable
internal fun placementStatusLabel(status: String): String = when (status) {
    "placed" -> stringResource(R.string.placement_status_placed)
    "scheduled" -> stringResource(R.string.placement_status_scheduled)
    else -> stringResource(R.string.placement_status_requested)
}

// -------------------------------------------------------------------------
// Schedule dialog — date, time and assessor
// -------------------------------------------------------------------------

@Composable
internal fun ScheduleDialog(
    placement: Placement,
    teachers: List<Teacher>,
    onDismiss: () -> Unit,
    onSave: (dateText: String, timeText: String, assessor: Teacher?) -> Unit,
) {
    // These remember calls have no keys, so the placement's values are read once when the dialog
    // enters composition, and a later change to placement does not reset fields the user is
    // editing.
    var scheduledDate by remember { mutableStateOf(placement.scheduledDate) }
    var scheduledTime by remember { mutableStateOf(placement.scheduledTime) }
    // Starts from the placement's teacherId; when that id matches no teacher in the list, the
    // dropdown shows its placeholder instead of a name.
    var selectedAssessorId by remember { mutableStateOf(placement.teacherId) }

    // Save is enabled only when both date and time are non-blank. The assessor is
    // looked up again by id on save and is null when none matches.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        title = { Text(stringResource(R.string.placement_schedule)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                // The student name is shown only as context and cannot be edited here.
                Text(placement.studentName, color = peyvInkMuted, fontSize = 13.sp)
                Spacer(Modifier.height(space12))

                // Each edit is stored as raw text; no format check happens here, so onSave gets
                // whatever text the field produced.
                PeyvDateField(
                    label = stringResource(R.string.placement_date),
                    value = scheduledDate,
                    onValueChange = { scheduledDate = it },
                    modifier = Modifier.fillMaxWidth(),
                )

                Spacer(Modifier.height(space12))

                PeyvTimeField(
                    label = stringResource(R.string.placement_time),
                    value = scheduledTime,
                    onValueChange = { scheduledTime = it },
                    modifier = Modifier.fillMaxWidth(),
                )

                Spacer(Modifier.height(space12))

                // Dropdown shows teacher names; selection is stored as the teacher id
                val currentAssessorName = teachers
                    .firstOrNull { it.id == selectedAssessorId }
                    ?.name
                    .orEmpty()

                // Names are mapped back to ids by first match, so if two teachers share a name,
                // choosing it always selects the earlier one in the list.
                PeyvChoiceDropdown(
                    label = stringResource(R.string.placement_assessor_label),
                    options = teachers.map { it.name },
                    selected = currentAssessorName,
                    onSelect = { chosenName ->
                        selectedAssessorId = teachers.firstOrNull { it.name == chosenName }?.id.orEmpty()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.placement_assessor_none),
                )
            }
        },
        confirmButton = {
            PeyvPrimaryButton(
                text = stringResource(R.string.save),
                enabled = scheduledDate.isNotBlank() && scheduledTime.isNotBlank(),
                onClick = {
                    val assessor = teachers.firstOrNull { it.id == selectedAssessorId }
                    onSave(scheduledDate, scheduledTime, assessor)
                },
            )
        },
        dismissButton = { PeyvTextButton(text = stringResource(R.string.cancel), onClick = onDismiss) },
        containerColor = peyvSurface,
    )
}
