package com.example.alienglishschool

/** A student's enrollment in a class and its payment state. */
data class Enrollment(
    val id: String = "",
    val classId: String = "",
    val studentId: String = "",
    val paidAmount: Double = 0.0,
    val isPaid: Boolean = false
)
