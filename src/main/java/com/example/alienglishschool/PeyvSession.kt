package com.example.alienglishschool

import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatDelegate

/**
 * Session state:
 *  - the signed-in account, held in memory only,
 *  - the teacher's chosen teaching side (ckb or fa), kept in
 *    shared preferences and remembered even while signed out.
 */
object PeyvSession {
    private const val PREFS = "peyv_session"
    private const val SIDE_KEY = "side"

    /** Language codes. */
    const val ENGLISH = "en"
    const val KURDISH = "ckb"
    const val PERSIAN = "fa"

    /**
     * Stays null until init. Until then, side reads as ckb and writes are dropped.
     */
    @Volatile private var prefs: SharedPreferences? = null
    @Volatile var current: AppUser? = null
        private set

    fun init(context: Context) {
        prefs = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Syncs the stored side with the current app locale.
        rememberSide()
    }

    fun begin(user: AppUser?) {
        current = user
    }

    fun end() {
        current = null
    }

    /**
     * With nobody signed in, the role is student.
     */
    val role: String get() = current?.role ?: "student"

    /** App language: ckb (default), fa, en. */
    fun uiLanguage(): String =
        when (AppCompatDelegate.getApplicationLocales()
            .toLanguageTags().substringBefore("-")) {
            "fa" -> "fa"
            "en" -> "en"
            else -> "ckb"
        }

    /**
     * The teaching side: fa when stored as fa, otherwise ckb.
     */
    var side: String
        get() = when (prefs?.getString(SIDE_KEY, null)) {
            PERSIAN -> PERSIAN
            else -> KURDISH
        }
        set(value) {
            prefs?.edit()?.putString(
                SIDE_KEY,
                if (value == PERSIAN) PERSIAN else KURDISH
            )?.apply()
        }

    /**
     * Records the side from a language tag; tags other than
     * ckb and fa leave the stored side unchanged.
     */
    fun rememberSide(tag: String = uiLanguage()) {
        // An en locale leaves the side alone, so switching to English keeps the earlier choice.
        if (tag == "ckb" || tag == "fa") side = tag
    }

    /** The language to compose new content in. */
    val contentLanguage: String
        get() {
            // A local copy, so both checks see the same user.
            val user = current
            // Admins and signed-out users follow the app language. Since English is no side, en
            // falls back to the teaching side.
            return if (user != null && user.role != "admin") {
                user.language.ifBlank { KURDISH }
            } else {
                when (val ui = uiLanguage()) {
                    "en" -> side
                    else -> ui
                }
            }
        }

    /** Does a record belong to the side this user works on? */
    fun sameSide(recordLanguage: String): Boolean =
        recordLanguage.ifBlank { KURDISH } == contentLanguage
}
