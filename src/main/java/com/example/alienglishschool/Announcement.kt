/*
 * Holds one announcement's fields. Every property has a default, so an instance can be built with
 * no arguments.
 */
package com.example.alienglishschool

data class Announcement(
    val id: String = "",
    val title: String = "",
    val body: String = "",
    val authorName: String = "",
    val authorRole: String = "",
    val classId: String = "",
    val createdAt: Long = 0L,
    val isPinned: Boolean = false,
    val language: String = "",
)
