package com.example.alienglishschool

//ANCHOR: CourseRow
internal data class CourseRow(
    val schoolClass: SchoolClass,
    val teacherName: String,
    val enrolled: Int,
    val levelLabel: String = "",
)
//ANCHOR_END: CourseRow
