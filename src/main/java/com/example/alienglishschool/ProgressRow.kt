package com.example.alienglishschool

import kotlin.math.roundToInt

/** Immutable snapshot of one student's attendance counts and marks. */
internal data class ProgressRow(
    val student: Student,
    val present: Int,
    val late: Int,
    val absent: Int,
    val marks: List<Grade>,
) {
    /**
     * Late counts as attended. Present 3, late 1, absent 1 gives 80. Marks 45/50 and 120/100 give
     * 90 and 100 (capped), so 95. Overall (80+95)/2 truncates to 87.
     */
    val sessions: Int get() = present + late + absent
    /** Attendance rate counting late as attended; null until there's any session data to judge by. */
    val attendanceRate: Int? get() = if (sessions == 0) null else (((present + late).toDouble() / sessions) * 100).roundToInt()
    /** Average of per-grade percentages (each mark out of its own maxScore); null until graded. */
    val averagePercent: Int?
        get() = if (marks.isEmpty()) null
        else (marks.map { (it.score / (if (it.maxScore > 0) it.maxScore else 100.0)).coerceIn(0.0, 1.0) }.average() * 100).roundToInt()
    /** Mean of the attendance rate and the average mark, over whichever of them are available. */
    val overall: Int? get() = listOfNotNull(attendanceRate, averagePercent).takeIf { it.isNotEmpty() }?.let { it.sum() / it.size }
}
