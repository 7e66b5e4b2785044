package com.example.alienglishschool

/**
 * One person's notification row. The recipient is identified by a [recipientToken] string.
 */
data class Notification(
    val id: String = "",
    val recipientToken: String = "",
    val type: String = "",
    val studentId: String = "",
    val studentName: String = "",
    val classId: String = "",
    val className: String = "",
    val detail: String = "",
    val at: Long = 0L,
    val isRead: Boolean = false,
    val pushSent: Boolean = false
)
