package com.example.alienglishschool

/** One recorded payment toward a teacher's earnings. */
data class TeacherPayout(
    val id: String = "",
    val teacherId: String = "",
    val termId: String = "",
    val amount: Double = 0.0,
    val date: String = "",
    val note: String = "",
    val recordedBy: String = "",
    val createdAt: Long = 0L
)
