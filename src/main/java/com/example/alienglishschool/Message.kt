/*
 * Holds one thread message; the helpers pick the other party for a given token.
 */
package com.example.alienglishschool

data class Message(
    val id: String = "",
    val threadId: String = "",
    val participants: List<String> = emptyList(),
    val fromToken: String = "",
    val fromName: String = "",
    val toToken: String = "",
    val toName: String = "",
    val body: String = "",
    val createdAt: Long = 0L,
    // Göndərilmə kanalı: "app", "email" və ya "sms"; susmaya görə "app".
    val channel: String = CHANNEL_APP
) {
    /**
     * First participant not equal to me, else me: ["a","b"] with "b" gives "a"; ["b"] or empty
     * gives "b".
     */
    fun otherToken(me: String): String = participants.firstOrNull { it != me } ?: me
    /**
     * Uses fromToken, not participants: any other sender yields fromName.
     */
    fun otherName(me: String): String = if (fromToken == me) toName else fromName

    companion object {
        const val CHANNEL_APP = "app"
        const val CHANNEL_EMAIL = "email"
        const val CHANNEL_SMS = "sms"
        val CHANNELS = listOf(CHANNEL_APP, CHANNEL_EMAIL, CHANNEL_SMS)
    }
}
