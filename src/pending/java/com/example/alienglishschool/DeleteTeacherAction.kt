/*
 * Deletes the teacher through the repository, clears the confirmation state, then calls
 * fetchTeachers with the shared loading and list state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

class DeleteTeacherAction(
    private val teacher: Teacher,
    private val confirmDelete: MutableState<Teacher?>,
    private val loading: MutableState<Boolean>,
    private val teachers: MutableState<List<Teacher>>
) {
    suspend fun execute() {
        TeacherRepository.delete(teacher.id)
        confirmDelete.value = null
        fetchTeachers(loading, teachers)
    }
}
