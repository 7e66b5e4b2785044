@file:JvmName("SettingsRepositoryKt")

package com.example.alienglishschool

/**
 * A stored/entered AI host may omit the scheme (e.g. "host.example"). Normalize to
 * a full https URL. Values already containing a scheme are returned as-is.
 */
internal fun peyvAsWebLink(raw: String): String {
    val s = raw.trim()
    if (s.isEmpty()) return ""
    return if (s.contains("://")) s else "https://$s"
}
