/*
 * Loads, caches and writes the school settings held in one document, settings/school. get returns
 * the cached value or calls refresh, which reads the document, maps absent fields to empty strings
 * and caches the result. save writes trimmed fields and replaces the cache, while clear empties it
 * so the next get reads again. Exceptions are passed to PeyvErrors.record and not rethrown.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.FirebaseFirestore

/**
 * Cached server settings, read from doc `settings/school`.
 */
object SettingsRepository {
    private const val COLLECTION = "settings"
    private const val DOC = "school"

    /**
     * Volatile so that a value written on one thread is seen by reads on other threads.
     */
    @Volatile
    private var cached: SchoolSettings? = null

    private val db get() = FirebaseFirestore.getInstance()

    suspend fun get(): SchoolSettings = cached ?: refresh()

    suspend fun refresh(): SchoolSettings {
        return try {
            val snap = db.collection(COLLECTION).document(DOC).get().await()
            // A missing document gives all-empty defaults, which are still cached, so later get
            // calls skip the read.
            val loaded = if (!snap.exists()) {
                SchoolSettings()
            } else {
                SchoolSettings(
                    aiLink = snap.getString("aiLink") ?: "",
                    aiNote = snap.getString("aiNote") ?: "",
                    officeEmail = snap.getString("officeEmail") ?: "",
                    officePhone = snap.getString("officePhone") ?: ""
                )
            }
            cached = loaded
            PeyvErrors.clear()
            loaded
        } catch (e: Exception) {
            PeyvErrors.record("settings", e)
            cached ?: SchoolSettings()   // fall back to the last cached value or defaults
        }
    }

    /** Upsert the settings doc. Returns true on success. */
    suspend fun save(settings: SchoolSettings): Boolean {
        return try {
            db.collection(COLLECTION).document(DOC).set(
                mapOf(
                    "aiLink" to settings.aiLink.trim(),
                    "aiNote" to settings.aiNote.trim(),
                    "officeEmail" to settings.officeEmail.trim(),
                    "officePhone" to settings.officePhone.trim()
                )
            ).await()
            cached = settings
            true
        } catch (e: Exception) {
            PeyvErrors.record("settings", e)
            false
        }
    }

    fun clear() { cached = null }
}
