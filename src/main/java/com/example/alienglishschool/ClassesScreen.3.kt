/*
 * Holds the state plumbing for the classes screen: thin read and write helpers over MutableState
 * holders, a reload that refills the class, term, teacher and level lists, and click handlers that
 * launch save and delete work in a caller-supplied CoroutineScope. The selected class and the
 * pending class live in separate nullable holders, and null in either means nothing is chosen.
 * Compose recomposes whatever reads a holder once a new value is written.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// No-op callbacks.
private fun ignoreAction() {}

/**
 * Discards the text; it pairs with ignoreAction for callbacks that take a String.
 */
private fun ignoreText(text: String) {}

private fun readClasses(state: MutableState<List<SchoolClass>>): List<SchoolClass> = state.value

private fun readTerms(state: MutableState<List<Term>>): List<Term> = state.value

internal fun readTeachers(state: MutableState<List<Teacher>>): List<Teacher> = state.value

private fun readLevels(state: MutableState<List<Level>>): List<Level> = state.value

private fun readLoading(state: MutableState<Boolean>): Boolean = state.value

private fun writeLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSelectedClass(state: MutableState<SchoolClass?>): SchoolClass? = state.value

private fun readPendingClass(state: MutableState<SchoolClass?>): SchoolClass? = state.value

private fun writeClasses(state: MutableState<List<SchoolClass>>, value: List<SchoolClass>) {
    state.value = value
}

private fun writeTerms(state: MutableState<List<Term>>, value: List<Term>) {
    state.value = value
}

private fun writeTeachers(state: MutableState<List<Teacher>>, value: List<Teacher>) {
    state.value = value
}

private fun writeLevels(state: MutableState<List<Level>>, value: List<Level>) {
    state.value = value
}

internal fun writeSelectedClass(state: MutableState<SchoolClass?>, value: SchoolClass?) {
    state.value = value
}

internal fun writePendingClass(state: MutableState<SchoolClass?>, value: SchoolClass?) {
    state.value = value
}

// Loads every list from its repository, raising the loading flag meanwhile.
internal suspend fun reload(
    loading: MutableState<Boolean>,
    classes: MutableState<List<SchoolClass>>,
    terms: MutableState<List<Term>>,
    teachers: MutableState<List<Teacher>>,
    levels: MutableState<List<Level>>
) {
    // Set before the first fetch so the UI can show progress across all four loads; the fetches
    // run one after another in this coroutine, so the flag clears only after the last one returns.
    writeLoading(loading, true)
    writeClasses(classes, ClassRepository.getAll())
    writeTerms(terms, TermRepository.getAll())
    writeTeachers(teachers, TeacherRepository.getAll())
    // Levels come from getActive rather than getAll, so this list holds only what that query
    // returns, unlike the other three.
    writeLevels(levels, LevelRepository.getActive())
    writeLoading(loading, false)
}

private fun openNewClass(state: MutableState<SchoolClass?>) {
    // A default-constructed SchoolClass marks a blank entry to create, distinct from the null that
    // clearSelection writes for no selection.
    writeSelectedClass(state, SchoolClass())
}

private fun clearSelection(state: MutableState<SchoolClass?>) {
    writeSelectedClass(state, null)
}

private fun onClassUpdated(
    scope: CoroutineScope,
    state: MutableState<SchoolClass?>,
    state1: MutableState<Boolean>,
    state2: MutableState<List<SchoolClass>>,
    state3: MutableState<List<Term>>,
    state4: MutableState<List<Teacher>>,
    state5: MutableState<List<Level>>,
    updated: SchoolClass
) {
    // Saving suspends, so it runs in the caller's scope; saveUpdatedClass takes the teacher list
    // right after the class, so the holders are passed in a different order than this function
    // receives them.
    scope.launch {
        saveUpdatedClass(updated, state4, state, state1, state2, state3, state5)
    }
}

@Composable

private fun ClassCard(
    sc: SchoolClass,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The name is drawn in the color peyvDim returns for 0.7f, with PeyvTrashNote placed below
        // it in the top-aligned column.
        Text(
            text = sc.name,
            color = peyvDim(0.7f)
        )
        PeyvTrashNote()
    }
}

private fun clearPending(state: MutableState<SchoolClass?>) {
    writePendingClass(state, null)
}

@Composable
private fun RemoveClassButton(
    scope: CoroutineScope,
    sc: SchoolClass,
    state: MutableState<SchoolClass?>,
    state1: MutableState<Boolean>,
    state2: MutableState<List<SchoolClass>>,
    state3: MutableState<List<Term>>,
    state4: MutableState<List<Teacher>>,
    state5: MutableState<List<Level>>
) {
    // The click launches deleteClass with the holders in the order received; the button body is
    // empty, so the button shows no label of its own.
    TextButton(onClick = {
        scope.launch {
            deleteClass(sc, state, state1, state2, state3, state4, state5)
        }
    }) {}
}

@Composable
private fun CancelPendingButton(
    state: MutableState<SchoolClass?>
) {
    // Dismisses the pending class by writing null, the same effect clearPending has.
    TextButton(onClick = {
        writePendingClass(state, null)
    }) {}
}
