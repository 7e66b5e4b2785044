package com.example.alienglishschool

/**
 * Earnings record for one teacher, keyed by [teacherId].
 * [earned] is [ratePerStudent] times [studentCount].
 */
data class TeacherEarnings(
    val teacherId: String = "",
    val ratePerStudent: Double = 0.0,
    val studentCount: Int = 0,
    val classCount: Int = 0,
    val paidOut: Double = 0.0
) {
    /**
     * Body getter, so it's left out of equals and copy; classCount doesn't matter: 12.5 × 8
     * students = 100.0.
     */
    val earned: Double get() = ratePerStudent * studentCount
    /** What the school still owes this teacher, never below zero. */
    val remaining: Double get() = (earned - paidOut).coerceAtLeast(0.0)
}
