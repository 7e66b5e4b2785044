/*
 * Schedules a placement's date, time and teacher, then clears the scheduling state and reloads the
 * shared lists.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun scheduleCoroutine(
    placement: Placement, date: String, time: String, teacher: Teacher?,
    scheduling: MutableState<Placement?>, loading: MutableState<Boolean>,
    role: MutableState<String>, myStudentId: MutableState<String>,
    levels: MutableState<List<Level>>, rows: MutableState<List<PlacementRow>>,
    teachers: MutableState<List<Teacher>>, addable: MutableState<List<Student>>
) {
    // A null teacher sends empty strings for both teacher id and name rather than null.
    PlacementRepository.schedule(placement.studentId, date, time, teacher?.id ?: "", teacher?.name ?: "")
    scheduling.value = null
    reload(loading, role, myStudentId, levels, rows, teachers, addable)
}
