package com.example.alienglishschool

/**
 * Server-managed configuration.
 */
data class SchoolSettings(
    val aiLink: String = "",
    val aiNote: String = "",
    val officeEmail: String = "",
    val officePhone: String = ""
)
