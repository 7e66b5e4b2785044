package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

@Composable
internal fun AddToQueueDialog(
    students: List<Student>,
    onDismiss: () -> Unit,
    onAdd: (Student) -> Unit
) {
    // Holds the chosen full name and its row; the empty starting value keeps the confirm button
    // disabled until a name is picked.
    var selected by remember { mutableStateOf("") }
    var selectedIndex by remember { mutableStateOf(-1) }
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        title = lambdaMinus1627302838,
        text = {
            Column {
                Text(
                    stringResource(R.string.placement_add_explain),
                    color = peyvInkFaint,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(space12))
                // Options are full names, so students who share a name appear twice; the picked
                // row tells them apart. Confirm calls only onAdd, never onDismiss.
                PeyvChoiceDropdown(
                    label = stringResource(R.string.menu_students),
                    options = students.map { it.fullName },
                    selected = selected,
                    onSelect = { selected = it },
                    modifier = Modifier.fillMaxWidth(),
                    onSelectIndex = { selectedIndex = it }
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    students.getOrNull(selectedIndex)?.let { onAdd(it) }
                },
                enabled = selected.isNotBlank()
            ) { Text(stringResource(R.string.placement_add_confirm)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        containerColor = peyvSurface
    )
}

// Points that do not parse as a number count as 0.
private fun confirmMark(onConfirm: (Int, String) -> Unit, points: MutableState<String>, note: MutableState<String>) {
    // For example, "12" gives 12, while "12.5" or " 12" gives 0.
    onConfirm(points.value.toIntOrNull() ?: 0, note.value)
}

@Composable
private fun markDialogDismissButton(cancel: () -> Unit) {
    TextButton(onClick = cancel) { Text(stringResource(R.string.cancel)) }
}
