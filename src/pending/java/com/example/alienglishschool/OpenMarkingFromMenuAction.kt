/*
 * Opens marking from a menu by launching openMarking in a coroutine with the shared score,
 * loading, marking and roster state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenMarkingFromMenuAction(
    private val scope: CoroutineScope,
    private val exam: Exam,
    private val scores: SnapshotStateMap<String, String>,
    private val loading: MutableState<Boolean>,
    private val marking: MutableState<Exam?>,
    private val roster: MutableState<List<Student>>,
) : () -> Unit {
    override fun invoke() {
        // Returns at once, since the work runs in the launched coroutine.
        scope.launch { openMarking(scores, loading, marking, roster, exam) }
    }
}
