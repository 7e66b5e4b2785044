/*
 * Reads and writes teacher payout records in the "teacherPayouts" collection and weighs a
 * teacher's earnings against what has been paid out. Documents become TeacherPayout values, and
 * reads list them by date, newest first. Failures are recorded in PeyvErrors and turned into an
 * empty list or false. earningsFor depends on getByTeacher clearing that record on success, so its
 * error check must follow that call.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

object TeacherPayoutRepository {
    private const val COLLECTION = "teacherPayouts"
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Missing fields fall back to empty strings or zero, so a partial document still maps instead
     * of throwing.
     */
    private fun DocumentSnapshot.map() = TeacherPayout(
        id = id,
        teacherId = getString("teacherId") ?: "",
        termId = getString("termId") ?: "",
        amount = getDouble("amount") ?: 0.0,
        date = getString("date") ?: "",
        note = getString("note") ?: "",
        recordedBy = getString("recordedBy") ?: "",
        createdAt = getLong("createdAt") ?: 0L
    )

    suspend fun getByTeacher(teacherId: String): List<TeacherPayout> {
        return try {
            // A blank id returns early and leaves PeyvErrors untouched.
            if (teacherId.isBlank()) return emptyList()
            val snap = db.collection(COLLECTION)
                .whereEqualTo("teacherId", teacherId)
                .get().await()
            // Dates are compared as plain strings, so the order is lexical.
            snap.documents.map { it.map() }.sortedByDescending { it.date }.also {
                PeyvErrors.clear()
            }
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); emptyList()
        }
    }

    suspend fun getAll(): List<TeacherPayout> {
        return try {
            val snap = db.collection(COLLECTION).get().await()
            // Unlike getByTeacher, a successful read here does not clear PeyvErrors.
            snap.documents.map { it.map() }.sortedByDescending { it.date }.peyvOwnSideBy(
                { it.teacherId },
                { TeacherRepository.getAll().map { t -> t.id } },
            )
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); emptyList()
        }
    }

    /** Earnings owed for a teacher in a period vs what's been paid out. */
    suspend fun earningsFor(teacherId: String, termId: String = ""): TeacherEarnings {
        if (teacherId.isBlank()) return TeacherEarnings()
        val teacher = TeacherRepository.getById(teacherId)
        val classes = ClassRepository.getAll()
            .filter { it.teacherId == teacherId }
            .filter { termId.isBlank() || it.termId == termId }
        // Enrollment counts are summed per class, so a student in two matching classes is counted
        // twice.
        val headcount = classes.sumOf { EnrollmentRepository.countInClass(it.id) }
        // getByTeacher records a failed read and clears the record on success; a failed read
        // yields empty earnings, not paid = 0.
        val paids = getByTeacher(teacherId)
            .filter { termId.isBlank() || it.termId == termId }
            .sumOf { it.amount }
        // A successful getByTeacher clears earlier records, so this check reflects only the payout
        // read.
        if (PeyvErrors.last != null) return TeacherEarnings()
        return TeacherEarnings(
            teacherId = teacherId,
            ratePerStudent = teacher?.ratePerStudent ?: 0.0,
            studentCount = headcount,
            classCount = classes.size,
            paidOut = paids
        )
    }

    suspend fun save(p: TeacherPayout): Boolean = try {
        // recordedBy falls back to the current session's display name, and createdAt is kept when
        // positive or else set to now.
        val data = mapOf(
            "teacherId" to p.teacherId,
            "termId" to p.termId,
            "amount" to p.amount,
            "date" to p.date,
            "note" to p.note,
            "recordedBy" to p.recordedBy.ifBlank { UserRepository.displayName(PeyvSession.current) },
            "createdAt" to if (p.createdAt > 0) p.createdAt else System.currentTimeMillis()
        )
        // An empty id adds a new document, while any other id overwrites that document in full.
        if (p.id.isEmpty()) db.collection(COLLECTION).add(data).await()
        else db.collection(COLLECTION).document(p.id).set(data).await()
        true
    } catch (e: Exception) {
        PeyvErrors.record(COLLECTION, e); false
    }

    suspend fun delete(id: String): Boolean = try {
        db.collection(COLLECTION).document(id).delete().await()
        true
    } catch (e: Exception) { PeyvErrors.record(COLLECTION, e); false }
}
