/*
 * Runs the add/edit dialog for a school class. ClassDialog creates one remembered MutableState per
 * editable field, seeded from the given SchoolClass. It hands those same state objects to
 * ClassDialogContent for editing and to ClassDialogConfirmButton for saving. The setter helpers
 * write into these states, and capacity and price text go through input filters first. On confirm,
 * the current state values are read once and folded into a copy of the original class.
 */
package com.example.alienglishschool

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList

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
internal fun toggleDay(state: MutableState<Set<String>>, code: String) {
    // A new Set is assigned instead of mutating the old one, so Compose sees a changed value. For
    // example, {MON} toggled with MON becomes {}, and toggled with TUE becomes {MON, TUE}.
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
internal fun ClassDialogConfirmButton(
    sc: SchoolClass,
    master: List<Level>,
    onConfirm: (SchoolClass) -> Unit,
    nameState: MutableState<String>,
    termState: MutableState<String>,
    teacherState: MutableState<String>,
    roomState: MutableState<String>,
    daysState: MutableState<Set<String>>,
    startState: MutableState<String>,
    endState: MutableState<String>,
    capacityState: MutableState<String>,
    priceState: MutableState<String>,
    levelState: MutableState<String>,
) {
    // Only onConfirm, master and sc are keys. The states are left out because the lambda reads
    // each .value at click time, so it sees the latest input without being rebuilt.
    val onClick: () -> Unit = remember(onConfirm, master, sc) {
        {
            // A class without a name is not saved.
            if (nameState.value.isNotBlank()) {
                onConfirm(
                    sc.copy(
                        name = nameState.value.trim(),
                        termId = termState.value,
                        teacherId = teacherState.value,
                        room = roomState.value,
                        days = ClassRepository.WEEK_DAYS.filter { it in daysState.value },
                        startTime = startState.value.trim(),
                        endTime = endState.value.trim(),
                        capacity = capacityState.value.toIntOrNull() ?: 15,
                        tuition = priceState.value.toDoubleOrNull() ?: 0.0,
                        levelId = levelState.value,
                        levelOrder = LevelRepository.orderOf(master, levelState.value),
                    )
                )
            }
        }
    }
    TextButton(onClick = onClick, content = `ComposableSingletons$ClassesScreenKt`.`lambda$1064209051`)
}

@Composable
internal fun ClassDialogDismissButton(onDismiss: () -> Unit) {
    // Dismissing leaves the dialog's states unsaved, and nothing is passed back to the caller.
    TextButton(onClick = onDismiss, content = `ComposableSingletons$ClassesScreenKt`.`lambda$908228509`)
}

// Add/edit dialog for a class: the fields of ClassDialogContent, saved through
// ClassDialogConfirmButton as a copy of schoolClass, so fields the dialog does not show are kept.
@Composable
internal fun ClassDialog(
    schoolClass: SchoolClass,
    terms: List<Term>,
    teachers: List<Teacher>,
    levels: List<Level>,
    onDismiss: () -> Unit,
    onSave: (SchoolClass) -> Unit,
) {
    // The remember calls have no keys, so each field is seeded once. If schoolClass changes while
    // the dialog stays composed, the fields keep their earlier values.
    val name = remember { mutableStateOf(schoolClass.name) }
    val termId = remember { mutableStateOf(schoolClass.termId) }
    val teacherId = remember { mutableStateOf(schoolClass.teacherId) }
    val levelId = remember { mutableStateOf(schoolClass.levelId) }
    val days = remember { mutableStateOf(schoolClass.days.toSet()) }
    val startTime = remember { mutableStateOf(schoolClass.startTime) }
    val endTime = remember { mutableStateOf(schoolClass.endTime) }
    val room = remember { mutableStateOf(schoolClass.room) }
    // Capacity is held as text so the field can be empty while editing. An empty field saves as
    // 15.
    val capacity = remember { mutableStateOf(schoolClass.capacity.toString()) }
    // A tuition of 0.0 is shown as an empty field rather than "0". An empty field parses back to
    // 0.0, so an unchanged zero round-trips.
    val tuition = remember { mutableStateOf(if (schoolClass.tuition == 0.0) "" else formatPlain(schoolClass.tuition)) }
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        containerColor = peyvSurface,
        title = `ComposableSingletons$ClassesScreenKt`.`lambda$-1296763742`,
        text = {
            ClassDialogContent(
                terms, teachers, levels, name, termId, teacherId, levelId, days,
                startTime, endTime, room, capacity, tuition, LocaleList(Locale("en")),
            )
        },
        confirmButton = {
            ClassDialogConfirmButton(
                schoolClass, levels, onSave, name, termId, teacherId, room, days,
                startTime, endTime, capacity, tuition, levelId,
            )
        },
        dismissButton = { ClassDialogDismissButton(onDismiss) },
    )
}
