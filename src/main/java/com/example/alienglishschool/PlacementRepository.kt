package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.SetOptions

/**
 * The placement lifecycle, stored in the root-level "placements" collection keyed by
 * studentId:
 *
 *     requested  ->  scheduled  ->  placed
 *
 * A student asks for a placement test, an admin schedules it with a teacher,
 * the teacher runs it and records a raw score, and the student is then finalized
 * to a level (which writes back through StudentRepository.setLevel).
 *
 * After the initial request each transition merges new fields into the existing
 * placements doc instead of overwriting it.
 */
object PlacementRepository {

    private const val COLLECTION = "placements"
    /**
     * A getter, so every call asks getInstance() again rather than holding one instance.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Absent fields fall back to defaults, with status "requested" and the numbers 0. Stored longs
     * are cut to Int with toInt(), so values outside the Int range wrap.
     */
    private fun map(doc: DocumentSnapshot): Placement = Placement(
        id = doc.id,
        studentId = doc.getString("studentId").orEmpty(),
        studentName = doc.getString("studentName").orEmpty(),
        status = doc.getString("status") ?: "requested",
        requestedAt = doc.getLong("requestedAt") ?: 0L,
        scheduledDate = doc.getString("scheduledDate").orEmpty(),
        scheduledTime = doc.getString("scheduledTime").orEmpty(),
        teacherId = doc.getString("teacherId").orEmpty(),
        teacherName = doc.getString("teacherName").orEmpty(),
        score = (doc.getLong("score") ?: 0L).toInt(),
        resultLevelId = doc.getString("resultLevelId").orEmpty(),
        resultLevelOrder = (doc.getLong("resultLevelOrder") ?: 0L).toInt(),
        note = doc.getString("note").orEmpty()
    )

    /** All placement records, filtered by studentId against the known student ids. */
    suspend fun getAll(): List<Placement> = try {
        // The student ids come from a lambda, so the filter decides when to load them. A record
        // counts only by its "studentId" field, not by its document id.
        db.collection(COLLECTION).get().await().documents.map { map(it) }
            .peyvOwnSideBy({ it.studentId }) { StudentRepository.getAll().map { s -> s.id } }
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        // Every method records under the same "placements" tag, and each successful read clears
        // it.
        PeyvErrors.record("placements", e)
        emptyList()
    }

    /** Placement records scheduled with a given teacher. */
    suspend fun getForTeacher(teacherId: String): List<Placement> = try {
        // A blank id returns an empty list without a query, so it neither sets nor clears
        // PeyvErrors.
        if (teacherId.isBlank()) emptyList()
        else db.collection(COLLECTION)
            .whereEqualTo("teacherId", teacherId)
            .get().await().documents.map { map(it) }
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record("placements", e)
        emptyList()
    }

    /** A single student's placement record, or null if they have none. */
    suspend fun getForStudent(studentId: String): Placement? = try {
        if (studentId.isBlank()) null
        else db.collection(COLLECTION).document(studentId).get().await()
            .let { if (it.exists()) map(it) else null }
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record("placements", e)
        null
    }

    /**
     * Create a placement request for a student. No-op if one already exists.
     * Returns true on success, false on a write error.
     */
    suspend fun request(student: Student): Boolean =
        try {
            // Any existing record, whatever its status, is left alone, and the call still returns
            // true.
            if (!db.collection(COLLECTION).document(student.id).get().await().exists()) {
                // A plain set writes every field, so a fresh record never needs the defaults in
                // map(). The document id is the student id, which allows one placement per
                // student.
                db.collection(COLLECTION).document(student.id).set(
                    mapOf(
                        "studentId" to student.id,
                        "studentName" to student.fullName,
                        "status" to "requested",
                        "requestedAt" to System.currentTimeMillis(),
                        "scheduledDate" to "",
                        "scheduledTime" to "",
                        "teacherId" to "",
                        "teacherName" to "",
                        "score" to 0,
                        "resultLevelId" to "",
                        "resultLevelOrder" to 0,
                        "note" to ""
                    )
                ).await()
            }
            true
        } catch (e: Exception) {
            PeyvErrors.record("placements", e)
            false
        }

    /**
     * Admin schedules the test: assigns a date, a time and a teacher, and moves
     * the record to "scheduled". Returns true on success, false on a write error.
     */
    suspend fun schedule(
        studentId: String,
        date: String,
        time: String,
        teacherId: String,
        teacherName: String
    ): Boolean =
        try {
            // Merge keeps requestedAt, score and the other fields. If there is no record yet, this
            // creates one without "studentId", and getAll then leaves it out.
            db.collection(COLLECTION).document(studentId).set(
                mapOf(
                    "scheduledDate" to date,
                    "scheduledTime" to time,
                    "teacherId" to teacherId,
                    "teacherName" to teacherName,
                    "status" to "scheduled"
                ),
                SetOptions.merge()
            ).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record("placements", e)
            false
        }

    /**
     * Teacher records the raw score and a note after running the test. The status
     * is left unchanged; placing the student is done by [recordResult].
     * Returns true on success, false on a write error.
     */
    suspend fun recordMark(studentId: String, score: Int, note: String): Boolean =
        try {
            // Only score and note change, so the record stays "scheduled" until recordResult runs.
            db.collection(COLLECTION).document(studentId).set(
                mapOf(
                    "score" to score,
                    "note" to note.trim()
                ),
                SetOptions.merge()
            ).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record("placements", e)
            false
        }

    /**
     * Records the placement result and finalizes the student's level.
     * Writes the score + result level onto the placement record and the level
     * onto the student profile. Both writes must land — returns true only if the
     * full finalize succeeded.
     */
    suspend fun recordResult(
        studentId: String,
        levelId: String,
        levelOrder: Int,
        score: Int,
        note: String
    ): Boolean = try {
        db.collection(COLLECTION).document(studentId).set(
            mapOf(
                "status" to "placed",
                "score" to score,
                "resultLevelId" to levelId,
                "resultLevelOrder" to levelOrder,
                "note" to note.trim()
            ),
            SetOptions.merge()
        ).await()
        // The placement write has already landed here. A false result from setLevel can therefore
        // leave the record "placed" while the student's level is unchanged.
        StudentRepository.setLevel(studentId, levelId, levelOrder)
    } catch (e: Exception) {
        PeyvErrors.record("placements", e)
        false
    }

    /** Delete a student's placement record. Returns true on success. */
    suspend fun delete(studentId: String): Boolean =
        try {
            db.collection(COLLECTION).document(studentId).delete().await()
            true
        } catch (e: Exception) {
            PeyvErrors.record("placements", e)
            false
        }
}
