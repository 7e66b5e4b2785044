package com.example.alienglishschool

/**
 * Группа записей корзины.
 */
data class TrashGroup(
    val id: String,
    val deletedAt: Long,
    val byName: String,
    val table: String,
    val title: String,
    val count: Int,
    val expiresAt: Long,
    val language: String,
)
