/*
 * Summarises a student's attendance, average and payment, deriving total sessions and a rounded
 * attendance percentage.
 */
package com.example.alienglishschool

import kotlin.math.roundToInt

data class StudentReport(
    val student: Student,
    val present: Int,
    val late: Int,
    val absent: Int,
    val average: Double?,
    val paidAmount: Double,
    val isPaid: Boolean
) {
    val totalSessions: Int get() = present + late + absent
    /**
     * Zero sessions give 0, which avoids dividing by zero; 1 present, 1 late and 1 absent round to
     * 67.
     */
    val attendanceRate: Int
        get() = if (totalSessions == 0) 0
        else (((present + late).toDouble() / totalSessions.toDouble()) * 100.0).roundToInt()
}
