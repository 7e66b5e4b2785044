package com.example.alienglishschool

import androidx.compose.runtime.MutableState

/** Saves the current attendance of [cls], then marks saving as finished and the session as saved. */
suspend fun saveAttendance(
    cls: SchoolClass,
    date: MutableState<String>,
    statuses: MutableState<Map<String, String>>,
    roster: MutableState<List<Student>>,
    saving: MutableState<Boolean>,
    saved: MutableState<Boolean>,
) {
    // Values are read before the suspending save, so edits made while it runs are not saved.
    val classId = cls.id
    val currentDate = date.value
    val currentStatuses = statuses.value
    val currentClassName = cls.name
    val studentNames = roster.value.associate { it.id to it.fullName }
    val ok = AttendanceRepository.saveSession(
        classId,
        currentDate,
        currentStatuses,
        currentClassName,
        studentNames,
    )
    // Runs only after saveSession returns; the tick shows only when it reports success.
    saving.value = false
    saved.value = ok
}
