package com.example.alienglishschool

/** Resolved on-screen state for the Profile screen. */
data class ProfileData(
    val phone: String = "",
    val parentPhone: String = "",
    val notes: String = "",
    val classes: List<SchoolClass> = emptyList(),
    val studentCount: Int = 0,
    val teacherCount: Int = 0,
    val attendanceRate: Int? = null,
    val average: Double? = null,
    val isPaid: Boolean? = null,
    val firstName: String = "",
    val lastName: String = "",
    val hasRecord: Boolean = true
)
