package com.example.alienglishschool

/**
 * A parent's account, linked to their children via [childIds].
 *
 * @property language UI language code for this parent; empty until set.
 */
data class Parent(
    val id: String = "",
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val childIds: List<String> = emptyList(),
    val language: String = ""
)
