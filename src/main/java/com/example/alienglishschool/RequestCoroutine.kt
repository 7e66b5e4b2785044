/*
 * Submits a placement request for a student, then resets the adding flag and reloads all the
 * shared lists.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun requestCoroutine(
    student: Student, adding: MutableState<Boolean>, loading: MutableState<Boolean>,
    role: MutableState<String>, myStudentId: MutableState<String>,
    levels: MutableState<List<Level>>, rows: MutableState<List<PlacementRow>>,
    teachers: MutableState<List<Teacher>>, addable: MutableState<List<Student>>
) {
    PlacementRepository.request(student)
    // This is reached only if the request call returns without throwing.
    adding.value = false
    reload(loading, role, myStudentId, levels, rows, teachers, addable)
}
