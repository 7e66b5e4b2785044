package com.example.alienglishschool

/**
 * Every property has a default, so the JVM class also gets a no-argument constructor. Capacity
 * defaults to 15 seats and tuition to 0.0.
 */
data class SchoolClass(
    val id: String = "",
    val termId: String = "",                     // کلاس مختص یک ترم (FK → terms)
    val teacherId: String = "",
    val teacherName: String = "",                // denormalized
    val name: String = "",
    val days: List<String> = emptyList(),
    val startTime: String = "",
    val endTime: String = "",
    val room: String = "",                       // اتاق/کلاس فیزیکی (اختیاری)
    val capacity: Int = 15,                      // ظرفیت کلاس
    val tuition: Double = 0.0,                   // شهریه‌ی این کلاس
    val levelId: String = "",                    // سطح کلاس: انتساب به یک levelId مشخص (FK → levels)
    val levelOrder: Int = 0,                     // ترتیب سطح
    val language: String = ""                    // زبان
)
