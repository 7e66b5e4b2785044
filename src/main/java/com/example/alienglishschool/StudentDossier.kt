/*
 * Groups a student's record and derives session totals and an attendance percentage from the three
 * attendance counts.
 */
package com.example.alienglishschool

import kotlin.math.roundToInt

data class StudentDossier(
    val student: Student,
    val levelLabel: String,
    val classes: List<SchoolClass>,
    val present: Int,
    val late: Int,
    val absent: Int,
    val average: Double?,
    val money: PaymentSummary,
    val placement: Placement?
) {
    val sessions: Int get() = present + late + absent
    /**
     * Late counts as attended: 3 present, 1 late and 1 absent give 80, while no sessions give 0.
     */
    val attendanceRate: Int
        get() = if (sessions == 0) 0 else (((present + late).toDouble() / sessions.toDouble()) * 100.0).roundToInt()
}
