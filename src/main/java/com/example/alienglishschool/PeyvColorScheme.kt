package com.example.alienglishschool

import androidx.compose.ui.graphics.Color

/** The app's colour palette, in a light or a dark variant. */
data class PeyvColorScheme(
    val purple: Color,
    val blue: Color,
    val purpleDeep: Color,
    val cream: Color,
    val success: Color,
    val warning: Color,
    val danger: Color,
    val ink: Color,
    val inkMuted: Color,
    val inkFaint: Color,
    val inkGhost: Color,
    val border: Color,
    /** Screen backdrop. */
    val background: Color,
    /** Raised surfaces (cards, panels). */
    val surface: Color,
    /** A recessed variant of the surface. */
    val surfaceMuted: Color,
    /** Progress-bar track. */
    val track: Color,
    /** Skeleton block fill. */
    val skeletonFill: Color,
    val isDark: Boolean,
)
