package com.example.alienglishschool

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private fun setClassName(state: MutableState<String>, it: String) {
    state.value = it
}

private fun setTeacher(state: MutableState<String>, it: String) {
    state.value = it
}

private fun setRoom(state: MutableState<String>, it: String) {
    state.value = it
}

private fun setLevel(state: MutableState<String>, it: String) {
    state.value = it
}

// Adds the day to the selection, or removes it if it is already selected.
private fun toggleDay(state: MutableState<Set<String>>, code: String) {
    state.value = if (code in state.value) state.value - code else state.value + code
}

private fun setStartTime(state: MutableState<String>, it: String) {
    state.value = it
}

private fun setEndTime(state: MutableState<String>, it: String) {
    state.value = it
}

private fun setNotes(state: MutableState<String>, it: String) {
    state.value = it
}

private fun setCapacity(state: MutableState<String>, it: String) {
    state.value = peyvNumberInput(it)
}

private fun setPrice(state: MutableState<String>, raw: String) {
    state.value = peyvMoneyInput(raw)
}

@Composable
private fun ClassDialogConfirmButton(
    sc: SchoolClass,
    master: List<Level>,
    onConfirm: (SchoolClass) -> Unit,
    nameState: MutableState<String>,
    teacherState: MutableState<String>,
    roomState: MutableState<String>,
    daysState: MutableState<Set<String>>,
    startState: MutableState<String>,
    endState: MutableState<String>,
    notesState: MutableState<String>,
    capacityState: MutableState<String>,
    priceState: MutableState<String>,
    levelState: MutableState<String>,
) {
    // The lambda reads each state's value at click time instead of capturing it, so it is rebuilt
    // only when onConfirm, master or sc change and still saves the latest edits.
    val onClick: () -> Unit = remember(onConfirm, master, sc) {
        {
            // A class without a name is not saved.
            if (nameState.value.isNotBlank()) {
                // Empty or unparsable fields fall back to defaults: capacity "" gives 15, price
                // "abc" gives 0.0. Order is recomputed from master for the chosen level, so it
                // follows a level change.
                onConfirm(
                    sc.copy(
                        name = nameState.value.trim(),
                        teacher = teacherState.value,
                        room = roomState.value,
                        days = ClassRepository.WEEK_DAYS.filter { it in daysState.value },
                        startTime = startState.value.trim(),
                        endTime = endState.value.trim(),
                        notes = notesState.value.trim(),
                        capacity = capacityState.value.toIntOrNull() ?: 15,
                        price = priceState.value.toDoubleOrNull() ?: 0.0,
                        levelId = levelState.value,
                        order = LevelRepository.orderOf(master, levelState.value),
                    )
                )
            }
        }
    }
    TextButton(onClick = onClick) {
        Text("Save")
    }
}

@Composable
private fun ClassDialogDismissButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) {
        Text("Cancel")
    }
}
