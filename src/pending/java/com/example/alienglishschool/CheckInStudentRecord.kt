/*
 * Launches the present check-in for one student. It marks the row busy and records presence for
 * the given date, with nowTime() as the time in. It then calls refreshToday and clears busy.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CheckInStudentRecord(
    scope: CoroutineScope,
    student: Student,
    cls: SchoolClass,
    busy: MutableState<String>,
    openClass: MutableState<SchoolClass?>,
    date: String,
    today: MutableState<List<Attendance>>
) {
    scope.launch {
        busy.value = student.id
        AttendanceRepository.markPresent(
            classId = cls.id, classname = cls.name,
            studentId = student.id, studentname = student.fullName,
            date = date, timeIn = nowTime()
        )
        refreshToday(openClass, date, today)
        busy.value = ""
    }
}
