/*
 * Reads and writes announcement records in the "announcements" collection, mapping each document
 * field by field with fallback values. The read helpers take the result of getAll and filter it in
 * memory, so each call fetches the whole collection. On any exception the reads return an empty
 * list and the writes return false, rather than throwing.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

/**
 * Announcement-kal — teacher-um admin-um post cheyyunna note-kal.
 * Firestore "announcements" collection-il. classId undenkil aa class-inu matram,
 * classId illenkil school-wide.
 */
object AnnouncementRepository {

    private const val COLLECTION = "announcements"
    /**
     * This is a getter, so getInstance is called on every access instead of being stored once.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Null field reads fall back to empty strings, 0L or false, so an announcement with no classId
     * counts as school-wide.
     */
    private fun map(doc: DocumentSnapshot): Announcement = Announcement(
        id = doc.id,
        title = doc.getString("title") ?: "",
        body = doc.getString("body") ?: "",
        authorName = doc.getString("authorName") ?: "",
        authorRole = doc.getString("authorRole") ?: "",
        classId = doc.getString("classId") ?: "",
        createdAt = doc.getLong("createdAt") ?: 0L,
        isPinned = doc.getBoolean("isPinned") ?: false,
        language = doc.getString("language") ?: ""
    )

    /**
     * Ellatum edukkum, [Announcement.language] vechu peyvOwnSide filter cheyyum.
     * Pinned first, pinne newest first. Error vannal empty list.
     */
    suspend fun getAll(): List<Announcement> = try {
        // Pinned notes sort first because true ranks above false in descending order, then newest
        // createdAt first. For example, pinned at 100, unpinned at 300 and unpinned at 200 come
        // out in that order.
        db.collection(COLLECTION).get().await().documents.map { map(it) }
            .peyvOwnSide { it.language }
            .sortedWith(
                compareByDescending<Announcement> { it.isPinned }
                    .thenByDescending { it.createdAt }
            )
    } catch (e: Exception) { emptyList() }

    /** Aadyathe [count] announcement-kal. */
    suspend fun latest(count: Int): List<Announcement> = getAll().take(count)

    /** Class illatha school-wide notes. */
    suspend fun schoolWide(): List<Announcement> = getAll().filter { it.classId.isBlank() }

    /** Oru class-inu matram. */
    suspend fun forClass(classId: String): List<Announcement> =
        if (classId.isBlank()) emptyList() else getAll().filter { it.classId == classId }

    /**
     * School-wide notes + [myClassIds]-ile class-kalile notes.
     */
    suspend fun visibleToMe(myClassIds: Collection<String>): List<Announcement> {
        // Turning the ids into a set keeps each membership check cheap while the loop runs over
        // every announcement.
        val ids = myClassIds.toSet()
        return getAll().filter { it.classId.isBlank() || it.classId in ids }
    }

    /** Save cheyyum (id undenkil update, illenkil create). */
    suspend fun save(announcement: Announcement): Boolean = try {
        // A blank language is replaced with PeyvSession.contentLanguage before writing, so the
        // saved record always carries a language for the filter in getAll.
        val data = mapOf(
            "title" to announcement.title,
            "body" to announcement.body,
            "authorName" to announcement.authorName,
            "authorRole" to announcement.authorRole,
            "classId" to announcement.classId,
            "createdAt" to announcement.createdAt,
            "isPinned" to announcement.isPinned,
            "language" to announcement.language.ifBlank { PeyvSession.contentLanguage }
        )
        // An empty id means a new record, so add lets the store assign its id; otherwise set
        // writes to the document with the existing id.
        if (announcement.id.isEmpty()) {
            db.collection(COLLECTION).add(data).await()
        } else {
            db.collection(COLLECTION).document(announcement.id).set(data).await()
        }
        true
    } catch (e: Exception) { false }

    /**
     * Any exception from the delete call becomes false, and the id is passed on without checking
     * whether it is blank.
     */
    suspend fun delete(id: String): Boolean = try {
        db.collection(COLLECTION).document(id).delete().await()
        true
    } catch (e: Exception) { false }
}
