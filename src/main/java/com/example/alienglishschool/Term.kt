/*
 * Holds a term record; every field has a default, so it can be built without arguments.
 */
package com.example.alienglishschool

data class Term(
    val id: String = "",
    val name: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val isActive: Boolean = false,
    val language: String = ""
)
