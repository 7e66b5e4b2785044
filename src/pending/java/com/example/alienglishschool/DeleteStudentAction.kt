/*
 * Deletes a student through the repository, clears the pending delete confirmation, then reloads
 * the student and level lists into the shared states. run suspends, so it must be called from a
 * coroutine.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class DeleteStudentAction(
    private val student: Student,
    private val confirmDelete: MutableState<Student?>,
    private val loading: MutableState<Boolean>,
    private val students: MutableState<List<Student>>,
    private val levels: MutableState<List<Level>>,
) {
    suspend fun run() {
        StudentRepository.delete(student.id)
        // This runs only after delete returns, so if delete throws, the confirmation and the lists
        // stay unchanged.
        confirmDelete.value = null
        reload(loading, students, levels)
    }
}
