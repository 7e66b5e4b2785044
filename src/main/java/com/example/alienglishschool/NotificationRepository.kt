/*
 * Reads and writes alert documents in one collection, turning every storage failure into an empty
 * list, a false or a zero count instead of an exception. The inbox read, mine, looks up the
 * viewer's token and feeds unreadCount. notifyAboutStudent builds one alert per recipient and
 * passes each through send. markAllRead calls markRead once per unread item.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.Query

/**
 * The persisted notification inbox, one document per alert, queried by the
 * current viewer's token.
 *
 * Writes are best-effort: failures are recorded in [PeyvErrors] instead of
 * being thrown.
 */
object NotificationRepository {

    private const val COLLECTION = "notifications"

    /**
     * A getter rather than a stored value, so getInstance is called again on every access to db.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Each missing field falls back to an empty string, 0 or false, so a partly filled document
     * still maps instead of throwing.
     */
    private fun map(doc: DocumentSnapshot): Notification =
        Notification(
            id = doc.id,
            recipientToken = doc.getString("recipientToken") ?: "",
            type = doc.getString("type") ?: "",
            studentId = doc.getString("studentId") ?: "",
            studentName = doc.getString("studentName") ?: "",
            classId = doc.getString("classId") ?: "",
            className = doc.getString("className") ?: "",
            detail = doc.getString("detail") ?: "",
            at = doc.getLong("at") ?: 0L,
            isRead = doc.getBoolean("isRead") ?: false,
            pushSent = doc.getBoolean("pushSent") ?: false
        )

    /** The signed-in viewer's inbox, newest first. */
    suspend fun mine(limit: Long = 60): List<Notification> {
        return try {
            val token = MessageRepository.myToken()
            // A blank token returns early inside the try, so no query runs and nothing is recorded
            // in PeyvErrors.
            if (token.isBlank()) return emptyList()
            val snap = db.collection(COLLECTION)
                .whereEqualTo("recipientToken", token)
                .orderBy("at", Query.Direction.DESCENDING)
                .limit(limit)
                .get().await()
            // PeyvErrors.clear runs only after both the query and the mapping have succeeded.
            snap.documents.map(::map).also { PeyvErrors.clear() }
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            emptyList()
        }
    }

    /**
     * Counts only within mine's default limit of 60, so 80 unread alerts report 60, and a failed
     * read reports 0.
     */
    suspend fun unreadCount(): Int = mine().count { !it.isRead }

    /** Deliver one notification to an explicit recipient token. */
    suspend fun send(notification: Notification): Boolean {
        return try {
            // isRead and pushSent are always stored as false, whatever the passed notification
            // holds.
            val data = mapOf(
                "recipientToken" to notification.recipientToken,
                "type" to notification.type,
                "studentId" to notification.studentId,
                "studentName" to notification.studentName,
                "classId" to notification.classId,
                "className" to notification.className,
                "detail" to notification.detail,
                "at" to (notification.at.takeIf { it > 0 } ?: System.currentTimeMillis()),
                "isRead" to false,
                "pushSent" to false
            )
            db.collection(COLLECTION).add(data).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
    }

    /**
     * Fan an event about [studentId] out to every parent linked to the student
     * (via [ParentRepository.forStudent]) and, optionally, the student's own inbox.
     *
     * Returns how many deliveries succeeded.
     */
    suspend fun notifyAboutStudent(
        studentId: String,
        studentName: String,
        type: String,
        classId: String = "",
        className: String = "",
        detail: String = "",
        includeStudent: Boolean = true
    ): Int {
        var delivered = 0
        // A failed parent lookup is swallowed without being recorded, and delivery then goes only
        // to the student.
        val parents = try {
            ParentRepository.forStudent(studentId)
        } catch (e: Exception) {
            emptyList()
        }
        for (parent in parents) {
            val n = Notification(
                recipientToken = MessageRepository.parentToken(parent.id),
                type = type,
                studentId = studentId,
                studentName = studentName,
                classId = classId,
                className = className,
                detail = detail
            )
            // Only successful sends are counted: two parents with one failure, plus a successful
            // student send, returns 2.
            if (send(n)) delivered++
        }
        if (includeStudent) {
            val n = Notification(
                recipientToken = MessageRepository.studentToken(studentId),
                type = type,
                studentId = studentId,
                studentName = studentName,
                classId = classId,
                className = className,
                detail = detail
            )
            if (send(n)) delivered++
        }
        return delivered
    }

    suspend fun markRead(id: String): Boolean {
        return try {
            db.collection(COLLECTION).document(id).update("isRead", true).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
    }

    suspend fun markAllRead(items: List<Notification>) {
        // Already-read items are skipped and the rest are marked one at a time; each failure is
        // recorded but not returned.
        items.filter { !it.isRead }.forEach { markRead(it.id) }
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
