package com.example.alienglishschool

/** An attendance record joined to its class name and, when known, its class. */
data class AttendanceRow(
    val record: Attendance,
    val className: String,
    val schoolClass: SchoolClass? = null
)
