/*
 * Holds one contact's token, name and role; email and phone default empty.
 */
package com.example.alienglishschool

data class MessageContact(
    val token: String,
    val name: String,
    val role: String,
    val email: String = "",
    val phone: String = ""
)
