/*
 * Loads, filters, saves and deletes practice media entries stored as documents in the "practice"
 * collection. map turns each document into a PracticeItem with defaults for missing fields, getAll
 * loads and orders the whole collection, and forLearner filters that list in memory for one
 * learner. The store calls record failures through PeyvErrors and return an empty list or false
 * instead of throwing.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

/** Practice materials (audio/video), filtered per learner by level and class. */
object PracticeRepository {
    private const val COLLECTION = "practice"
    /**
     * This is a getter, so getInstance is called on every access rather than once.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * A document without isPublished counts as published, and one without mediaType counts as
     * "audio".
     */
    private fun map(doc: DocumentSnapshot) = PracticeItem(
        id = doc.id,
        title = doc.getString("title") ?: "",
        description = doc.getString("description") ?: "",
        mediaType = doc.getString("mediaType") ?: "audio",
        url = doc.getString("url") ?: "",
        sizeBytes = doc.getLong("sizeBytes") ?: 0L,
        durationSec = (doc.getLong("durationSec") ?: 0L).toInt(),
        levelId = doc.getString("levelId") ?: "",
        levelOrder = (doc.getLong("levelOrder") ?: 0L).toInt(),
        classId = doc.getString("classId") ?: "",
        createdByName = doc.getString("createdByName") ?: "",
        createdAt = doc.getLong("createdAt") ?: 0L,
        isPublished = doc.getBoolean("isPublished") ?: true,
        language = doc.getString("language") ?: ""
    )

    /**
     * Items sort by levelOrder ascending, then newest first within a level, because createdAt is
     * negated. On failure the empty result looks the same as an empty collection, except through
     * PeyvErrors.
     */
    suspend fun getAll(): List<PracticeItem> = try {
        db.collection(COLLECTION).get().await()
            .documents.map { map(it) }
            .peyvOwnSide { it.language }
            .sortedWith(compareBy({ it.levelOrder }, { -it.createdAt }))
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record("practice", e)
        emptyList()
    }

    /** Published practice a learner should see: reached their level AND in one of
     *  their classes (class-targeted). Baseline (level 0) always shows.
     *  Items with no class apply to everyone at that level. */
    suspend fun forLearner(
        levelOrder: Int,
        myClassIds: Collection<String> = emptyList()
    ): List<PracticeItem> =
        getAll().filter {
            // Example: a learner at levelOrder 2 in class "c1" sees a published level 1 item with
            // a blank classId, but not a level 3 item or one aimed at class "c2".
            it.isPublished &&
                (it.levelOrder <= levelOrder || it.levelOrder == 0) &&
                (it.classId.isBlank() || it.classId in myClassIds)
        }

    suspend fun save(item: PracticeItem): Boolean {
        return try {
            // A createdAt of 0 or less is replaced with the current time, so the first save stamps
            // the item and later saves keep that stamp.
            val data = mapOf(
                "title" to item.title,
                "description" to item.description,
                "mediaType" to item.mediaType,
                "url" to item.url,
                "sizeBytes" to item.sizeBytes,
                "durationSec" to item.durationSec,
                "levelId" to item.levelId,
                "levelOrder" to item.levelOrder,
                "classId" to item.classId,
                "createdByName" to item.createdByName.ifBlank { UserRepository.displayName(PeyvSession.current) },
                "createdAt" to (item.createdAt.takeIf { it > 0 } ?: System.currentTimeMillis()),
                "isPublished" to item.isPublished,
                // Pin to the profile's language (see PeyvSession).
                "language" to item.language.ifBlank { PeyvSession.contentLanguage }
            )
            // An empty id adds a new document with a generated id. Any other id writes data to the
            // document with that id.
            if (item.id.isEmpty()) db.collection(COLLECTION).add(data).await()
            else db.collection(COLLECTION).document(item.id).set(data).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record("practice", e)
            false
        }
    }

    /**
     * Returns true only when the delete completes without throwing.
     */
    suspend fun delete(id: String): Boolean =
        try { db.collection(COLLECTION).document(id).delete().await(); true }
        catch (e: Exception) { PeyvErrors.record("practice", e); false }
}
