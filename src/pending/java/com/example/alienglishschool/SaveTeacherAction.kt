/*
 * Saves the edited teacher through the repository, clears the editing state, then calls
 * fetchTeachers with the shared loading and list state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

class SaveTeacherAction(
    private val updated: Teacher,
    private val editing: MutableState<Teacher?>,
    private val loading: MutableState<Boolean>,
    private val teachers: MutableState<List<Teacher>>
) {
    suspend fun execute() {
        TeacherRepository.save(updated)
        editing.value = null
        fetchTeachers(loading, teachers)
    }
}
