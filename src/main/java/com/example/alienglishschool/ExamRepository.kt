/*
 * Reads, writes and deletes exam records in the "exams" collection, turning each stored document
 * into an Exam with defaults for missing fields. A class load queries by classId, keeps the
 * entries that peyvOwnSide passes on language, and sorts them by date. Multi-class loads fetch
 * each distinct class in turn and merge the results. Caught failures are recorded through
 * PeyvErrors under the collection name and returned as an empty list or false.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

object ExamRepository {
    private const val COLLECTION = "exams"
    /**
     * A getter, so each use calls getInstance again rather than holding a stored reference.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * A missing type becomes "quiz", maxScore 100.0, createdAt 0L and any other field an empty
     * string.
     */
    private fun map(doc: DocumentSnapshot): Exam = Exam(
        id = doc.id,
        classId = doc.getString("classId") ?: "",
        termId = doc.getString("termId") ?: "",
        levelId = doc.getString("levelId") ?: "",
        title = doc.getString("title") ?: "",
        date = doc.getString("date") ?: "",
        startTime = doc.getString("startTime") ?: "",
        endTime = doc.getString("endTime") ?: "",
        type = doc.getString("type") ?: "quiz",
        maxScore = doc.getDouble("maxScore") ?: 100.0,
        room = doc.getString("room") ?: "",
        note = doc.getString("note") ?: "",
        createdByName = doc.getString("createdByName") ?: "",
        createdAt = doc.getLong("createdAt") ?: 0L,
        language = doc.getString("language") ?: ""
    )

    suspend fun getByClass(classId: String): List<Exam> = fetchByClass(classId, clearErrors = true)

    private suspend fun fetchByClass(classId: String, clearErrors: Boolean): List<Exam> {
        return try {
            // A blank classId returns before any query and before any error clearing, so an
            // earlier recorded error stays.
            if (classId.isBlank()) return emptyList()
            val snap = db.collection(COLLECTION)
                .whereEqualTo("classId", classId)
                .get()
                .await()
            // The date sort compares strings, so the order is lexicographic and follows whatever
            // format the stored dates use.
            val list = snap.documents.map(::map).peyvOwnSide { it.language }
                .sortedBy { it.date }
            // When asked to, a successful fetch clears the recorded error; multi-class loads clear
            // once up front so an earlier class's failure remains recorded.
            if (clearErrors) PeyvErrors.clear()
            list
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            emptyList()
        }
    }

    /** Exams for all the given classes, ordered by date. */
    suspend fun getForClasses(classIds: Collection<String>): List<Exam> {
        // Empty input returns before clearing, so a previously recorded error survives.
        if (classIds.isEmpty()) return emptyList()
        PeyvErrors.clear()
        // distinct stops a repeated id from querying twice and duplicating its exams. The merged
        // list is sorted again because each class's list is only sorted within itself.
        return classIds.distinct()
            .flatMap { fetchByClass(it, clearErrors = false) }
            .sortedBy { it.date }
    }

    /** The next [count] upcoming exams (today or later) across the given classes. */
    suspend fun upcomingForClasses(classIds: Collection<String>, today: String, count: Int = 5): List<Exam> =
        getForClasses(classIds).filter { it.date >= today }.take(count)

    suspend fun save(exam: Exam): Boolean {
        return try {
            val data = mapOf(
                "classId" to exam.classId,
                "termId" to exam.termId,
                "levelId" to exam.levelId,
                "title" to exam.title,
                "date" to exam.date,
                "startTime" to exam.startTime,
                "endTime" to exam.endTime,
                "type" to exam.type,
                "maxScore" to exam.maxScore,
                "room" to exam.room,
                "note" to exam.note,
                "createdByName" to exam.createdByName.ifBlank {
                    // A blank creator name is filled from the current session user's display name.
                    UserRepository.displayName(PeyvSession.current)
                },
                "createdAt" to if (exam.createdAt > 0) exam.createdAt else System.currentTimeMillis(),
                "language" to exam.language.ifBlank { PeyvSession.contentLanguage }
            )
            // An empty id adds a new document with a generated id. Otherwise set replaces that
            // document's contents with this map.
            if (exam.id.isEmpty()) db.collection(COLLECTION).add(data).await()
            else db.collection(COLLECTION).document(exam.id).set(data).await()
            true
        } catch (ex: Exception) {
            PeyvErrors.record(COLLECTION, ex)
            false
        }
    }

    suspend fun delete(id: String): Boolean {
        return try {
            db.collection(COLLECTION).document(id).delete().await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
    }
}
