package com.example.alienglishschool

/** A child with compact at-a-glance numbers. */
data class ChildCard(
    val student: Student,
    val levelLabel: String,
    val money: PaymentSummary,
    val attendanceRate: Int?,
    val classCount: Int,
)
