package com.example.alienglishschool

/**
 * One conversation as seen from the current user's side: the other person and the most
 * recent message.
 */
data class MessageThread(
    val threadId: String,
    val otherToken: String,
    val otherName: String,
    val lastBody: String,
    val lastAt: Long,
    val lastFromMe: Boolean,
)
