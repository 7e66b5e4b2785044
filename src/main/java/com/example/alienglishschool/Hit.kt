package com.example.alienglishschool

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private; two hits are equal only when all four fields match.
 */
private data class Hit(
    val label: String,
    val detail: String,
    val icon: ImageVector,
    val classId: String? = null   // id de clase opcional
)
