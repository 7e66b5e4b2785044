/*
 * Draws one student's mark row, reading and writing that student's score in a shared observable
 * map keyed by student id.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
private fun LazyItemScope.ExamStudentItem(
    index: Int,
    items: List<Student>,
    scores: SnapshotStateMap<String, String>,
    exam: Exam
) {
    val student = items[index]
    // A student with no entry in the map shows an empty score.
    val score = scores[student.id] ?: ""
    val maxScore = exam.maxScore
    // Keyed on the student, so the callback is rebuilt only when this row's student changes.
    val onScoreChange = remember(student) {
        { value: String -> scores[student.id] = value }
    }
    MarkRow(student, score, maxScore, onScoreChange)
}
