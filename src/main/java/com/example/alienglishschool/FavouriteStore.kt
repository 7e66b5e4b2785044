package com.example.alienglishschool

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// ===========================================
// Favourites
// ===========================================
//
// Keeps the set of favourite school-class ids per signed-in user in
// SharedPreferences (file `peyv_favourites`, keyed by uid, "guest" when
// signed out), so each account has its own. A Compose-state object: reads of
// `classIds` are observed, and writes (toggle / ensureLoaded / reset) update
// the mutableStateOf property, which triggers recomposition.

object FavouriteStore {
    private const val PREFS = "peyv_favourites"

    var classIds by mutableStateOf<Set<String>>(emptySet())
        private set

    private var loadedFor: String? = null

    /**
     * A blank uid maps to "guest", so all signed-out sessions share one favourites entry.
     */
    private fun owner(): String =
        UserRepository.currentUid().ifBlank { "guest" }

    /** load this user's favourites once (idempotent per user). */
    fun ensureLoaded(context: Context) {
        val uid = owner()
        // Skips the read when this uid is already loaded; a different uid reloads.
        if (loadedFor == uid) return
        loadedFor = uid
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Copied because the set returned by getStringSet must not be modified; a missing key
        // gives an empty set.
        classIds = sp.getStringSet(uid, emptySet())?.toSet() ?: emptySet()
    }

    fun isFavourite(id: String): Boolean = id in classIds

    fun toggle(context: Context, id: String) {
        val uid = owner()
        ensureLoaded(context)
        // Always a new set, for example {a} toggled with b gives {a, b}, so the state write is
        // observed.
        val next = if (id in classIds) classIds - id else classIds + id
        classIds = next
        // apply() writes in the background; classIds is already updated above.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putStringSet(uid, next).apply()
    }

    /**
     * Clearing loadedFor makes the next ensureLoaded read from preferences again; stored data is
     * kept.
     */
    fun reset() {
        loadedFor = null
        classIds = emptySet()
    }
}
