/*
 * Builds the placement screen by keeping every piece of screen state in remembered MutableState
 * holders and passing the holders themselves, not their current values, to top-level helpers, so
 * that reload and the save coroutines can write results back into the screen. A one-time effect
 * starts the first load. The body then shows a spinner, an empty-queue message or one card per
 * row. Row buttons set one of four dialog selectors, and each save launches a helper in the
 * screen's scope with that dialog's selector and every data holder.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch

// Placement queue screen: loads the table once, then offers the schedule, result,
// mark and add-to-queue dialogs, each of which reloads the data after saving.
@Composable
fun PlacementScreen(onBack: () -> Unit = {}) {
    // The scope lives across recompositions and is cancelled when the screen leaves composition,
    // which also stops any save still running.
    val scope = rememberCoroutineScope()

    // Starts as "student", so the admin-only add button stays hidden until another role is written
    // in.
    val role = remember { mutableStateOf("student") }
    val myStudentId = remember { mutableStateOf("") }
    val rows = remember { mutableStateOf(emptyList<PlacementRow>()) }
    val levels = remember { mutableStateOf(emptyList<Level>()) }
    val teachers = remember { mutableStateOf(emptyList<Teacher>()) }
    val addable = remember { mutableStateOf(emptyList<Student>()) }
    // Starts true so the first frame shows the spinner instead of the empty-queue message.
    val loading = remember { mutableStateOf(true) }

    // scheduling: admin's schedule dialog; marking: admin's result dialog; scoring: teacher's mark
    // dialog; adding: admin's add-to-queue dialog.
    val scheduling = remember { mutableStateOf<Placement?>(null) }
    val marking = remember { mutableStateOf<Placement?>(null) }
    val scoring = remember { mutableStateOf<Placement?>(null) }
    val adding = remember { mutableStateOf(false) }

    // The Unit key makes this run once per entry into composition; recompositions do not fetch
    // again.
    LaunchedEffect(Unit) {
        reload(loading, role, myStudentId, levels, rows, teachers, addable)
    }

    // The add button is shown only for an admin with at least one student left to add.
    val canAdd = role.value == "admin" && addable.value.isNotEmpty()
    PeyvScreenWithFab(
        title = stringResource(R.string.menu_placement),
        fabIcon = Icons.Default.Add,
        fabLabel = stringResource(R.string.placement_add),
        onFab = { adding.value = true },
        onBack = onBack,
        fabVisible = canAdd
    ) {
        // Loading is checked first, so while a load runs neither old rows nor the empty message
        // are shown.
        when {
            loading.value -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            rows.value.isEmpty() -> Text(
                stringResource(R.string.placement_none),
                color = Color(0xFF6B7280), modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Both row actions are built from state holders, and MarkOrScoreAction receives
                // the role together with the marking and scoring holders.
                items(rows.value) { row ->
                    PlacementCard(
                        row = row,
                        role = role.value,
                        onSchedule = SelectSchedulingAction(row, scheduling),
                        onRecord = MarkOrScoreAction(row, role, marking, scoring)
                    )
                }
            }
        }
    }

    // The dialog states are set independently from row buttons; each opens its own dialog while it
    // is non-null.
    scheduling.value?.let { p ->
        ScheduleDialog(
            p,
            teachers.value,
            onDismiss = { scheduling.value = null },
            onSave = { date, time, teacher ->
                scope.launch {
                    // The placement p is the one the dialog was opened for; the scheduling holder
                    // goes along with all data holders.
                    scheduleCoroutine(p, date, time, teacher, scheduling, loading, role, myStudentId, levels, rows, teachers, addable)
                }
            }
        )
    }

    marking.value?.let { p ->
        ResultDialog(
            p,
            levels.value,
            onDismiss = { marking.value = null },
            onSave = { levelId, score, note ->
                scope.launch {
                    // Arguments are positional and the order differs from the other helpers, with
                    // levels before marking here, so any change to recordResultCoroutine's
                    // parameters must be matched at this call.
                    recordResultCoroutine(p, levelId, score, note, levels, marking, loading, role, myStudentId, rows, teachers, addable)
                }
            }
        )
    }

    scoring.value?.let { p ->
        MarkDialog(
            p,
            onDismiss = { scoring.value = null },
            onSave = { score, note ->
                scope.launch {
                    // Gets the scoring holder, the teacher dialog's selector, rather than marking.
                    recordMarkCoroutine(p, score, note, scoring, loading, role, myStudentId, levels, rows, teachers, addable)
                }
            }
        )
    }

    // A Boolean is enough here because the dialog works from the addable list, not from a chosen
    // placement.
    if (adding.value) {
        AddToQueueDialog(
            addable.value,
            onDismiss = { adding.value = false },
            onAdd = { student ->
                scope.launch {
                    // The chosen student and the adding flag go to the helper with the same data
                    // holders as the other saves.
                    requestCoroutine(student, adding, loading, role, myStudentId, levels, rows, teachers, addable)
                }
            }
        )
    }
}
