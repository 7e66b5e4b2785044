/*
 * Draws one attendance row per list index. It reads the student's status from the shared map and
 * passes a handler built on the same statuses and saved holders.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Attendance row for one student; a student without a status counts as present. */
internal class StudentItemContent(
    private val items: List<Student>,
    private val statuses: MutableState<Map<String, String>>,
    private val saved: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val student = items[index]
        val status = statuses.value[student.id] ?: "present"
        // The handler is keyed on student, so it is rebuilt only when a different student appears
        // at this index.
        val onStatus = remember(student) { StudentStatusHandler(student, statuses, saved) }
        AttendanceRow(
            student,
            status,
            onStatus,
        )
    }
}
