package com.example.alienglishschool

import android.content.Context
import android.content.SharedPreferences

/**
 * Per-user (SharedPreferences) record of when each list (announcements /
 * messages) was last viewed. Items created after this time count as unread.
 */
object LastSeenStore {
    const val KEY_ANNOUNCEMENTS = "announcements"
    const val KEY_MESSAGES = "messages"

    private const val PREFS = "peyv_last_seen"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun scoped(key: String): String {
        // Keys are per user. A blank uid shares one "guest" slot.
        val uid = UserRepository.currentUid().ifBlank { "guest" }
        return "${uid}_$key"
    }

    /**
     * Returns 0 when never marked, so any positive timestamp counts as unread.
     */
    fun lastSeen(context: Context, key: String): Long =
        prefs(context).getLong(scoped(key), 0L)

    fun markSeen(context: Context, key: String, at: Long = System.currentTimeMillis()) {
        prefs(context).edit().putLong(scoped(key), at).apply()
    }

    /**
     * The comparison is strictly greater, so an item created exactly at the last-seen time counts
     * as seen.
     */
    fun hasUnread(context: Context, key: String, newestCreatedAt: Long): Boolean =
        newestCreatedAt > lastSeen(context, key)
}
