/*
 * Holds one score for a student in a class, and every field has a default.
 */
package com.example.alienglishschool

data class Grade(
    val id: String = "",
    val classId: String = "",
    val studentId: String = "",
    val type: String = "quiz",
    val score: Double = 0.0,
    val examId: String = "",
    val maxScore: Double = 0.0
)
