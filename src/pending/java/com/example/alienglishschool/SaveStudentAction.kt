/*
 * Saves an updated student through the repository, closes the editor by clearing editing, then
 * reloads students and levels into the shared states from within a coroutine.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class SaveStudentAction(
    private val updated: Student,
    private val editing: MutableState<Student?>,
    private val loading: MutableState<Boolean>,
    private val students: MutableState<List<Student>>,
    private val levels: MutableState<List<Level>>,
) {
    suspend fun run() {
        StudentRepository.save(updated)
        // This runs only if save returns without throwing, so a failed save leaves the editor open
        // on its student.
        editing.value = null
        reload(loading, students, levels)
    }
}
