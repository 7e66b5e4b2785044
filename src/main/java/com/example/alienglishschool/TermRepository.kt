/*
 * Reads and writes term records in the "terms" collection through FirebaseFirestore.getInstance().
 * getAll turns each document into a Term and narrows the list with peyvOwnSide on its language.
 * save and delete report success as a Boolean instead of throwing. Saving an active term first
 * runs clearActiveFlags, so other active terms are switched off before the write.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.FirebaseFirestore

object TermRepository {

    private const val COLLECTION = "terms"
    /**
     * This is a getter, so the instance is fetched on every use rather than held in a field.
     */
    private val db get() = FirebaseFirestore.getInstance()

    suspend fun getAll(): List<Term> {
        return try {
            // Missing fields become empty strings or false, and any exception makes getAll return
            // an empty list.
            val list = db.collection(COLLECTION).get().await()
                .documents.map { doc ->
                    Term(
                        id        = doc.id,
                        name      = doc.getString("name") ?: "",
                        startDate = doc.getString("startDate") ?: "",
                        endDate   = doc.getString("endDate") ?: "",
                        isActive  = doc.getBoolean("isActive") ?: false,
                        language  = doc.getString("language") ?: ""
                    )
                }.peyvOwnSide { it.language }
            // startDate is compared as a string, newest first.
            list.sortedByDescending { it.startDate }
        } catch (_: Exception) { emptyList() }
    }

    suspend fun save(term: Term): Boolean {
        return try {
            val data = mapOf(
                "name"      to term.name,
                "startDate" to term.startDate,
                "endDate"   to term.endDate,
                "isActive"  to term.isActive,
                "language"  to term.language.ifBlank { PeyvSession.contentLanguage }
            )
            // If this term will be active, deactivate all others first
            if (term.isActive) clearActiveFlags(term.id)

            // An empty id lets the store generate a new one; otherwise set replaces the whole
            // document under that id.
            if (term.id.isEmpty()) {
                db.collection(COLLECTION).add(data).await()
            } else {
                db.collection(COLLECTION).document(term.id).set(data).await()
            }
            true
        } catch (_: Exception) { false }
    }

    suspend fun delete(id: String): Boolean {
        return try {
            db.collection(COLLECTION).document(id).delete().await()
            true
        } catch (_: Exception) { false }
    }

    // Sets isActive = false on all terms except the One with id = exceptId
    // A failure propagates, so save writes nothing and returns false.
    private suspend fun clearActiveFlags(exceptId: String) {
        // When exceptId is empty, as for a new term, no document is skipped.
        db.collection(COLLECTION)
            .whereEqualTo("isActive", true)
            .get().await()
            .documents
            .filter { it.id != exceptId }
            .forEach { db.collection(COLLECTION).document(it.id)
                .update("isActive", false).await() }
    }
}
