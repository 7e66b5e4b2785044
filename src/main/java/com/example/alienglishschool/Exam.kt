/*
 * Holds one scheduled exam as an immutable value where every field has a default, so it can be
 * built with no arguments, and lists the allowed exam type strings.
 */
package com.example.alienglishschool

/**
 * A scheduled exam for a class on a date.
 */
data class Exam(
    val id: String = "",
    val classId: String = "",
    val termId: String = "",
    val levelId: String = "",
    val title: String = "",
    val date: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val type: String = "quiz",     // quiz | midterm | final
    val maxScore: Double = 100.0,
    val room: String = "",
    val note: String = "",
    val createdByName: String = "",
    val createdAt: Long = 0L,
    val language: String = ""
) {
    companion object {
        /**
         * Same three values as the comment on type, in the same order, with the default "quiz"
         * first.
         */
        val TYPES = listOf("quiz", "midterm", "final")
    }
}
