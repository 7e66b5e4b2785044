/*
 * Saves typed scores for an exam and sends each scored student a grade notification, raising the
 * saving flag during the work and closing marking at the end.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal suspend fun saveAndNotify(
    exam: Exam,
    saving: MutableState<Boolean>,
    roster: MutableState<List<Student>>,
    scores: SnapshotStateMap<String, String>,
    openClass: MutableState<SchoolClass?>,
    marking: MutableState<Exam?>,
) {
    saving.value = true
    // Only roster students whose text parses as a number are kept: "8.5" becomes 8.5, while blank
    // or "abc" entries are dropped and get no saved score or notification.
    val parsed = roster.value.mapNotNull { s -> scores[s.id]?.toDoubleOrNull()?.let { s.id to it } }.toMap()
    GradeRepository.saveScores(exam.classId, exam.type, parsed, exam.id, exam.maxScore)
    val className = openClass.value?.name.orEmpty()
    for ((studentId, score) in parsed) {
        val studentName = roster.value.firstOrNull { it.id == studentId }?.fullName.orEmpty()
        NotificationRepository.notifyAboutStudent(
            studentId = studentId,
            studentName = studentName,
            type = "grade",
            classId = exam.classId,
            className = className,
            detail = formatPlain(score),
        )
    }
    saving.value = false
    marking.value = null
}
