/*
 * Holds one student's record as an immutable data class, with every property given a default so it
 * can be built with no arguments.
 */
package com.example.alienglishschool

data class Student(
    val id: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val parentPhone: String = "",
    val notes: String = "",
    val levelId: String = "",
    val levelOrder: Int = 0,
    val parentIds: List<String> = emptyList(),

    val language: String = ""
)
{
    /**
     * Trim drops the joining space when either name is empty, and gives an empty string when both
     * are.
     */
    val fullName: String
        get() = "$firstName $lastName".trim()
}
