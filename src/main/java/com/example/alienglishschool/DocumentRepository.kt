/*
 * Reads, writes and deletes class material rows in the "documents" collection, fetching the store
 * client on every access. All reads go through query, which filters by class, keeps rows that pass
 * peyvOwnSide on their language, sorts newest first and reports failures to PeyvErrors.
 * visibleInClass builds a student's view by merging shared and personal rows. save leaves its
 * failure text in lastError for logLastError to log, while delete only returns a Boolean.
 */
package com.example.alienglishschool

import android.util.Log
import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.Query

/** Lesson documents / study materials uploaded for a class. */
object DocumentRepository {

    private val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    private const val COLLECTION = "documents"

    /**
     * Only save writes this. It is cleared at the start of each attempt, so it describes the
     * latest save. It is volatile so other threads see the newest value.
     */
    @Volatile var lastError: String? = null
        private set

    fun logLastError(action: String) {
        lastError?.let { Log.w("PeyvHouse", "$action failed: $it") }
    }

    /**
     * Missing fields fall back to defaults: strings become "", numbers become 0, audience becomes
     * "class" and kind becomes "material". A row with no audience field therefore counts as shared
     * with the whole class.
     */
    private fun map(doc: DocumentSnapshot) = ClassDocument(
        id = doc.id,
        classId = doc.getString("classId") ?: "",
        name = doc.getString("name") ?: "",
        url = doc.getString("url") ?: "",
        uploadedBy = doc.getString("uploadedBy") ?: "",
        uploadedByRole = doc.getString("uploadedByRole") ?: "",
        sizeBytes = doc.getLong("sizeBytes") ?: 0L,
        createdAt = doc.getLong("createdAt") ?: 0L,
        audience = doc.getString("audience") ?: "class",
        kind = doc.getString("kind") ?: "material",
        studentId = doc.getString("studentId") ?: "",
        language = doc.getString("language") ?: ""
    )

    /** Materials shared with the whole class, plus those addressed to
     *  [user] alone. Admins and teachers see everything in the class. */
    suspend fun visibleInClass(classId: String, user: AppUser?): List<ClassDocument> {
        // A null user, or any other role, takes the student path. With a null user the id is
        // blank, so only shared rows come back.
        if (user?.role == "admin" || user?.role == "teacher") return getByClass(classId)
        val myId = user?.studentId.orEmpty()
        // Two single-field queries, merged here.
        val shared = query(classId) { it.whereEqualTo("audience", "class") }
        val mine = if (myId.isBlank()) emptyList()
        else query(classId) { it.whereEqualTo("studentId", myId) }
        // A row that is both class-wide and addressed to this student comes back from both
        // queries, so distinctBy keeps one copy. The list is sorted again because joining two
        // lists breaks the per-query order.
        return (shared + mine).distinctBy { it.id }.sortedByDescending { it.createdAt }
    }

    suspend fun getByClass(classId: String): List<ClassDocument> = query(classId) { it }

    /** Runs [narrow] over the class's documents, shows only the current
     *  content side's, and records any failure. */
    private suspend fun query(
        classId: String,
        narrow: (Query) -> Query
    ): List<ClassDocument> = try {
        // A blank classId returns an empty list without querying. On success PeyvErrors is
        // cleared, so an earlier failure stops showing.
        if (classId.isBlank()) emptyList()
        else narrow(db.collection(COLLECTION).whereEqualTo("classId", classId))
            .get().await()
            .documents.map { map(it) }
            .peyvOwnSide { it.language }
            .sortedByDescending { it.createdAt }
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record("documents", e)
        emptyList()
    }

    /** Saves a document row. Returns true on success. */
    suspend fun save(document: ClassDocument): Boolean {
        return try {
            lastError = null
            val data = mapOf<String, Any>(
                "classId" to document.classId,
                "name" to document.name,
                "url" to document.url,
                "uploadedBy" to document.uploadedBy,
                "uploadedByRole" to document.uploadedByRole,
                "sizeBytes" to document.sizeBytes,
                "createdAt" to document.createdAt,
                "audience" to document.audience,
                "kind" to document.kind,
                "studentId" to document.studentId,
                "language" to document.language.ifBlank {
                    // A blank language is stamped with the session's content language before the
                    // row is stored.
                    com.example.alienglishschool.PeyvSession.contentLanguage
                }
            )
            // An empty id adds a new row with a store-assigned id. Otherwise set overwrites the
            // whole row at that id.
            if (document.id.isEmpty()) {
                db.collection(COLLECTION).add(data).await()
            } else {
                db.collection(COLLECTION).document(document.id).set(data).await()
            }
            true
        } catch (e: Exception) {
            // Falls back to the exception's class name when it has no message.
            lastError = e.message ?: e.javaClass.simpleName
            false
        }
    }

    suspend fun delete(id: String): Boolean = try {
        db.collection(COLLECTION).document(id).delete().await()
        true
    } catch (e: Exception) {
        // The failure is swallowed here and lastError is left unchanged.
        false
    }
}
