package com.example.alienglishschool

/** A signed-in account: its users row (role, linked card ids, per-feature toggles, side). */
data class AppUser(
    val uid: String = "",
    val name: String = "",
    val email: String = "",
    val role: String = "",
    val teacherId: String = "",
    val studentId: String = "",
    val parentId: String = "",
    val permissions: Map<String, Boolean> = emptyMap(),
    val language: String = "",
)
