/*
 * Keeps the user's light/dark choice in an observable property and saves it in private
 * SharedPreferences. Call ensureLoaded before reading dark, which stays null until then or when
 * nothing was saved; set and toggle update memory and storage together.
 */
package com.example.alienglishschool

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// ---- Тема: светлая/тёмная — запоминаем выбор пользователя ----
object ThemeStore {
    // mutableStateOf → при переключении настройки перерисуются все экраны, читающие тему.
    var dark: Boolean? by mutableStateOf(null)
        private set
    private var loaded = false

    fun ensureLoaded(context: Context) {
        if (loaded) return
        loaded = true
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // contains keeps "never chosen" as null, separate from a saved false.
        dark = if (prefs.contains(KEY_DARK)) prefs.getBoolean(KEY_DARK, false) else null
    }

    fun set(
        context: Context,
        value: Boolean,
    ) {
        dark = value
        context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_DARK, value)
            .apply()
    }

    fun toggle(
        context: Context,
        currentlyDark: Boolean,
    ) {
        set(context, !currentlyDark)
    }

    private const val PREFS = "peyv_theme"

    private const val KEY_DARK = "dark"
}
