/*
 * Records a placement result at a chosen level, then clears the marking state and reloads the
 * shared lists.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun recordResultCoroutine(
    placement: Placement, levelId: String, score: Int, note: String,
    levels: MutableState<List<Level>>, marking: MutableState<Placement?>,
    loading: MutableState<Boolean>, role: MutableState<String>,
    myStudentId: MutableState<String>, rows: MutableState<List<PlacementRow>>,
    teachers: MutableState<List<Teacher>>, addable: MutableState<List<Student>>
) {
    // The level's order is looked up in the currently loaded levels and saved with the result, so
    // it depends on levels already being loaded.
    val order = LevelRepository.orderOf(levels.value, levelId)
    PlacementRepository.recordResult(placement.studentId, levelId, order, score, note)
    marking.value = null
    reload(loading, role, myStudentId, levels, rows, teachers, addable)
}
