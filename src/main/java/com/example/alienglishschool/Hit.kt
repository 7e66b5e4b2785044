package com.example.alienglishschool

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Two hits are equal only when all four fields match.
 */
internal data class Hit(
    val label: String,
    val detail: String,
    val icon: ImageVector,
    val classId: String? = null   // id de clase opcional
)
