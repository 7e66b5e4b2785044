package com.example.alienglishschool

// وانەوارەکان: وانە (مۆدڵی داتا)
data class Lesson(
    val id: String = "",
    val classId: String = "",
    val title: String = "",
    val subtitle: String = "",
    val order: Int = 0,
    val isPublished: Boolean = false,
    val teacherId: String = "",
    val teacherName: String = "",
    val teacherEmail: String = "",
    val createdAt: Long = 0,
    val publishedAt: Long = 0,
    val language: String = ""
)
