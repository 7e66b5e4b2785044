/*
 * Builds the row renderer for the student check-in list. For each index it looks up that student's
 * attendance record in today, works out whether the row is busy, and hands CheckRow three actions.
 * Present goes through CheckInStudentRecord. Late and absent repeat the same steps inline: mark
 * the row busy, write through AttendanceRepository, call refreshToday, then clear busy.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * openClass is read with !!, so a class must be open whenever a row is drawn, or this throws. If
 * today holds several records for one student, only the first is shown. A row counts as busy only
 * while busy holds its student id, and an empty string marks no row busy. The actions are
 * remembered per scope, student, class and date.
 */
fun CheckInStudentItemsContent(
    items: List<Student>,
    scope: CoroutineScope,
    today: MutableState<List<Attendance>>,
    openClass: MutableState<SchoolClass?>,
    busy: MutableState<String>,
    date: String
): @Composable LazyItemScope.(Int) -> Unit = { idx ->

        val student = items[idx]
        val record = today.value.firstOrNull { a -> a.studentId == student.id }
        val cls = openClass.value!!
        val isBusy = busy.value == student.id

        val onPresent: () -> Unit = remember(scope, student, cls, date) {
            { CheckInStudentRecord(scope, student, cls, busy, openClass, date, today) }
        }
        val onLate: () -> Unit = remember(scope, student, cls, date) {
            {
                scope.launch {
                    busy.value = student.id
                    AttendanceRepository.markLate(
                        classId = cls.id, classname = cls.name,
                        studentId = student.id, studentname = student.fullName,
                        date = date
                    )
                    refreshToday(openClass, date, today)
                    busy.value = ""
                }
            }
        }
        val onAbsent: () -> Unit = remember(scope, student, cls, date) {
            {
                scope.launch {
                    busy.value = student.id
                    // Date is left to the repository's default.
                    AttendanceRepository.markAbsent(
                        classId = cls.id, classname = cls.name,
                        studentId = student.id, studentname = student.fullName
                    )
                    refreshToday(openClass, date, today)
                    busy.value = ""
                }
            }
        }

        CheckRow(student, record, isBusy, onPresent, onLate, onAbsent)
    }
