/*
 * Saves a score and note for a placement's student, then clears the scoring state and refreshes
 * all the shared lists through reload.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun recordMarkCoroutine(
    placement: Placement, score: Int, note: String,
    scoring: MutableState<Placement?>, loading: MutableState<Boolean>,
    role: MutableState<String>, myStudentId: MutableState<String>,
    levels: MutableState<List<Level>>, rows: MutableState<List<PlacementRow>>,
    teachers: MutableState<List<Teacher>>, addable: MutableState<List<Student>>
) {
    PlacementRepository.recordMark(placement.studentId, score, note)
    // This runs only after the save returns, so an exception from recordMark leaves scoring set.
    scoring.value = null
    reload(loading, role, myStudentId, levels, rows, teachers, addable)
}
