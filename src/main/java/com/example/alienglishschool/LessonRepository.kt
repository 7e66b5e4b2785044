package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

// Lessons live in the lessons collection; the cards inside them live in
// lessonItems, keyed by classId + lessonId.
object LessonRepository {

    private const val LESSONS = "lessons"
    private const val ITEMS   = "lessonItems"
    private val db get() = FirebaseFirestore.getInstance()

    // The only place a document becomes a Lesson.
    private fun mapLesson(doc: DocumentSnapshot): Lesson = Lesson(
        id          = doc.id,
        classId     = doc.getString("classId")      ?: "",
        title       = doc.getString("title")        ?: "",
        subtitle    = doc.getString("subtitle")     ?: "",
        order       = (doc.getLong("order") ?: 0L).toInt(),
        isPublished = doc.getBoolean("isPublished") ?: false,
        teacherId   = doc.getString("teacherId")    ?: "",
        teacherName = doc.getString("teacherName")  ?: "",
        teacherEmail = doc.getString("teacherEmail") ?: "",
        createdAt   = doc.getLong("createdAt")      ?: 0L,
        publishedAt = doc.getLong("publishedAt")    ?: 0L,
        language    = doc.getString("language")     ?: ""
    )

    // The only place a document becomes a LessonItem.
    private fun mapItem(doc: DocumentSnapshot): LessonItem = LessonItem(
        id         = doc.id,
        lessonId   = doc.getString("lessonId")   ?: "",
        classId    = doc.getString("classId")    ?: "",
        type       = doc.getString("type")       ?: "note",
        title      = doc.getString("title")      ?: "",
        body       = doc.getString("body")       ?: "",
        url        = doc.getString("url")        ?: "",
        sizeBytes  = doc.getLong("sizeBytes")    ?: 0L,
        authorName = doc.getString("authorName") ?: "",
        createdAt  = doc.getLong("createdAt")    ?: 0L
    )

    // ── Reads ─────────────────────────────────────────────────────────────────

    // Fetches the whole class and applies the published filter and the
    // ordering (order, then createdAt) here.
    suspend fun getByClass(classId: String, includeUnpublished: Boolean): List<Lesson> {
        val snap = try {
            db.collection(LESSONS).whereEqualTo("classId", classId).get().await()
        } catch (_: Exception) {
            // A failed read gives the same empty list as a class with no lessons.
            return emptyList()
        }
        return try {
            snap.documents
                .map { mapLesson(it) }
                .filter { includeUnpublished || it.isPublished }
                .sortedWith(compareBy({ it.order }, { it.createdAt }))
        } catch (_: Exception) {
            emptyList()
        }
    }

    // Published lessons in any of the given classes, newest first (publishedAt,
    // or createdAt when unset), limited to count. The class filter and the
    // ordering are applied on the client.
    suspend fun recentlyPublished(classIds: Collection<String>, count: Int): List<Lesson> {
        // No classes means nothing can match, so the query is skipped.
        if (classIds.isEmpty()) return emptyList()
        val snap = try {
            db.collection(LESSONS).whereEqualTo("isPublished", true).get().await()
        } catch (_: Exception) {
            return emptyList()
        }
        return try {
            snap.documents
                .map { mapLesson(it) }
                .filter { it.classId in classIds }
                .sortedByDescending { if (it.publishedAt > 0) it.publishedAt else it.createdAt }
                .take(count)
        } catch (_: Exception) {
            emptyList()
        }
    }

    // Items of one lesson in the order they were created. A failure is
    // recorded in PeyvErrors; a successful read clears it.
    suspend fun items(classId: String, lessonId: String): List<LessonItem> {
        val snap = try {
            // Blank ids return before any query and neither record nor clear the error state, so
            // an earlier failure stays visible.
            if (classId.isBlank() || lessonId.isBlank()) return emptyList()
            db.collection(ITEMS).whereEqualTo("classId", classId)
                .whereEqualTo("lessonId", lessonId).get().await()
        } catch (e: Exception) {
            PeyvErrors.record("lessonItems", e)
            return emptyList()
        }
        return try {
            val ordered = snap.documents.map { mapItem(it) }.sortedBy { it.createdAt }
            // Cleared only after every document has mapped and sorted, so a mapping failure still
            // ends up recorded below.
            PeyvErrors.clear()
            ordered
        } catch (e: Exception) {
            PeyvErrors.record("lessonItems", e)
            emptyList()
        }
    }

    // lessonId -> how many items it holds, for one class.
    suspend fun itemCounts(classId: String): Map<String, Int> {
        val snap = try {
            db.collection(ITEMS).whereEqualTo("classId", classId).get().await()
        } catch (_: Exception) {
            return emptyMap()
        }
        return try {
            // Items with no lessonId field are counted under the empty string.
            snap.documents.map { mapItem(it) }.groupingBy { it.lessonId }.eachCount()
        } catch (_: Exception) {
            emptyMap()
        }
    }

    // ── Writes ────────────────────────────────────────────────────────────────

    // Create (no id) or overwrite a lesson. A blank language falls back to the
    // session's content language; published lessons get a publishedAt stamp.
    suspend fun saveLesson(lesson: Lesson): Boolean = try {
        val now = System.currentTimeMillis()
        val data = mapOf(
            "classId"      to lesson.classId,
            "title"        to lesson.title,
            "subtitle"     to lesson.subtitle,
            "order"        to lesson.order,
            "isPublished"  to lesson.isPublished,
            "teacherId"    to lesson.teacherId,
            "teacherName"  to lesson.teacherName,
            "teacherEmail" to lesson.teacherEmail,
            "createdAt"    to (if (lesson.createdAt > 0) lesson.createdAt else now),
            "publishedAt"  to (if (lesson.isPublished) (if (lesson.publishedAt > 0) lesson.publishedAt else now) else 0L),
            "language"     to lesson.language.ifBlank { PeyvSession.contentLanguage }
        )
        // An empty id creates a document with a generated id. Otherwise set replaces the whole
        // document with exactly these fields.
        if (lesson.id.isEmpty()) db.collection(LESSONS).add(data).await()
        else db.collection(LESSONS).document(lesson.id).set(data).await()
        true
    } catch (_: Exception) {
        false
    }

    suspend fun addItem(item: LessonItem): Boolean = try {
        val data = mapOf(
            "lessonId"   to item.lessonId,
            "classId"    to item.classId,
            "type"       to item.type,
            "title"      to item.title,
            "body"       to item.body,
            "url"        to item.url,
            "sizeBytes"  to item.sizeBytes,
            "authorName" to item.authorName,
            "createdAt"  to (if (item.createdAt > 0) item.createdAt else System.currentTimeMillis())
        )
        if (item.id.isEmpty()) db.collection(ITEMS).add(data).await()
        else db.collection(ITEMS).document(item.id).set(data).await()
        true
    } catch (_: Exception) {
        false
    }

    // Deleting a lesson removes its items (matched by classId and lessonId)
    // first, then the lesson.
    suspend fun deleteLesson(classId: String, id: String): Boolean = try {
        val orphans = db.collection(ITEMS)
            .whereEqualTo("classId", classId).whereEqualTo("lessonId", id).get().await()
        // Items are deleted one at a time before the lesson. A failure stops here and returns
        // false with the lesson still present, so calling again finds whatever items remain.
        orphans.documents.forEach { it.reference.delete().await() }
        db.collection(LESSONS).document(id).delete().await()
        true
    } catch (_: Exception) {
        false
    }

    /**
     * Only the item is removed. Counts from itemCounts change on its next read.
     */
    suspend fun deleteItem(id: String): Boolean = try {
        db.collection(ITEMS).document(id).delete().await()
        true
    } catch (_: Exception) {
        false
    }

    // Next `order` slot for new lessons in a class.
    suspend fun nextOrder(classId: String): Int {
        val all = getByClass(classId, includeUnpublished = true)
        // An empty class, or a failed read since getByClass then returns empty, gives 0. Orders 0,
        // 2 and 5 give 6, so gaps are never refilled.
        return (all.maxOfOrNull { it.order } ?: -1) + 1
    }
}
