package com.example.alienglishschool

/** A teacher with contact details, language and rate per student. */
data class Teacher(
    val id: String = "",
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val ratePerStudent: Double = 0.0,
    val language: String = "",
)
