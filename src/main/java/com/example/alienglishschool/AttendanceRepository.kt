package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.SetOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AttendanceRepository {
    private const val COLLECTION = "attendance"
    /**
     * A getter, so `getInstance()` is called on every access.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /** "yyyy-MM-dd" for right now. */
    fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Missing fields fall back to "" and 0L rather than null. A row with no status counts as
     * "present".
     */
    private fun DocumentSnapshot.toAttendance() = Attendance(
        id = id,
        classId = getString("classId") ?: "",
        studentId = getString("studentId") ?: "",
        date = getString("date") ?: "",
        status = getString("status") ?: "present",
        checkInAt = getLong("checkInAt") ?: 0L,
        checkOutAt = getLong("checkOutAt") ?: 0L,
    )

    // --- The register -------------------------------------------------------

    /** Every row for one class on one date. */
    suspend fun getForSession(classId: String, date: String): List<Attendance> =
        try {
            // Clears the recorded error only after a successful read.
            fetchSession(classId, date).also { PeyvErrors.clear() }
        } catch (e: Exception) {
            PeyvErrors.record("attendance", e)
            emptyList()
        }

    /** Every row for one class on one date; a failed read throws. */
    private suspend fun fetchSession(classId: String, date: String): List<Attendance> =
        db.collection(COLLECTION)
            .whereEqualTo("classId", classId)
            .whereEqualTo("date", date)
            .get()
            .await()
            .documents.map { it.toAttendance() }

    /** A student's attendance across all their sessions, newest first. */
    suspend fun getByStudent(studentId: String): List<Attendance> =
        try {
            // A blank id returns an empty list without querying and leaves the recorded error
            // untouched.
            if (studentId.isBlank()) emptyList() else {
                // Sorted client-side by date.
                val snap = db.collection(COLLECTION).whereEqualTo("studentId", studentId).get().await()
                // The zero-padded "yyyy-MM-dd" form makes string order match calendar order, so
                // the descending sort puts the newest date first.
                snap.documents.map { it.toAttendance() }
                    .sortedByDescending { it.date }
                    .also { PeyvErrors.clear() }
            }
        } catch (e: Exception) {
            PeyvErrors.record("attendance", e)
            emptyList()
        }

    /** A class's whole attendance history, unsorted. */
    suspend fun getByClass(classId: String): List<Attendance> =
        try {
            if (classId.isBlank()) emptyList() else {
                val snap = db.collection(COLLECTION).whereEqualTo("classId", classId).get().await()
                snap.documents.map { it.toAttendance() }.also { PeyvErrors.clear() }
            }
        } catch (e: Exception) {
            PeyvErrors.record("attendance", e)
            emptyList()
        }

    /**
     * Create or update one register row per student for [classId] on [date].
     *
     * [statuses] maps studentId → "present" | "late" | "absent". Upserts: any
     * row that already exists gets corrected in place rather than duplicated.
     *
     * Notifies about a student when a mark *changes* to absent/late, or a row is
     * first created that way. Taking the register doesn't renotify anyone whose
     * status was already saved as that value.
     */
    suspend fun saveSession(
        classId: String,
        date: String,
        statuses: Map<String, String>,
        className: String = "",
        names: Map<String, String> = emptyMap(),
    ): Boolean =
        try {
            // Read once before the loop. A failed read throws, so the call returns false
            // without writing any rows.
            val existing = fetchSession(classId, date)
            // Notifications are sent only after every row has been written.
            val toNotify = mutableListOf<Pair<String, String>>()

            for ((studentId, status) in statuses) {
                val fields = mapOf(
                    "classId" to classId,
                    "studentId" to studentId,
                    "date" to date,
                    "status" to status,
                )
                val row = existing.firstOrNull { it.studentId == studentId }
                if (row == null) db.collection(COLLECTION).add(fields).await()
                else db.collection(COLLECTION).document(row.id).set(fields, SetOptions.merge()).await()

                // A row that didn't exist has a null `row?.status`, so a new absent or late row
                // always notifies. An unchanged status never does, and "present" never does.
                if (status != row?.status && (status == "absent" || status == "late")) {
                    toNotify.add(studentId to status)
                }
            }

            // This runs only after every write has succeeded. If any write throws, no one is
            // notified and the call returns false, but rows already written in the loop stay
            // written.
            for ((studentId, status) in toNotify) {
                NotificationRepository.notifyAboutStudent(
                    studentId,
                    names[studentId] ?: "",
                    if (status == "late") "late" else "absent",
                    classId,
                    className,
                )
            }
            true
        } catch (e: Exception) {
            PeyvErrors.record("attendance", e)
            false
        }

    // --- Single-student marks -----------------------------------------------
    //
    // Each of these writes its own row, creating it if the register hasn't been
    // taken for this class and date yet.

    /**
     * Mark a student arriving and stamp the check-in time.
     * [status] is "present" or "late".
     */
    suspend fun markCheckIn(
        classId: String,
        className: String,
        studentId: String,
        studentName: String,
        date: String = today(),
        status: String = "present",
    ): Boolean {
        val now = System.currentTimeMillis()
        val ok = writeRow(
            classId, studentId, date,
            mapOf("status" to status, "checkInAt" to now),
        )
        // Notifies only when the write succeeded.
        if (ok) {
            NotificationRepository.notifyAboutStudent(
                studentId,
                studentName,
                if (status != "late") "checkin" else "late",
                classId,
                className,
            )
        }
        return ok
    }

    /** Stamp the departure time and notify about the check-out. */
    suspend fun markCheckOut(
        classId: String,
        className: String,
        studentId: String,
        studentName: String,
        date: String = today(),
    ): Boolean {
        val now = System.currentTimeMillis()
        val ok = writeRow(classId, studentId, date, mapOf("checkOutAt" to now))
        if (ok) {
            NotificationRepository.notifyAboutStudent(
                studentId,
                studentName,
                "checkout",
                classId,
                className,
            )
        }
        return ok
    }

    /** Mark a student absent and notify about it. */
    suspend fun markAbsent(
        classId: String,
        className: String,
        studentId: String,
        studentName: String,
        date: String = today(),
    ): Boolean {
        val ok = writeRow(classId, studentId, date, mapOf("status" to "absent"))
        if (ok) {
            NotificationRepository.notifyAboutStudent(
                studentId,
                studentName,
                "absent",
                classId,
                className,
            )
        }
        return ok
    }

    /**
     * Shared write-or-update for the single-student marks: merges [fields] into
     * the student's row for [classId] on [date], adding the row if there is none.
     */
    private suspend fun writeRow(
        classId: String,
        studentId: String,
        date: String,
        fields: Map<String, Any>,
    ): Boolean =
        try {
            // With `key + fields`, an entry in `fields` wins on a clashing name. The key fields
            // are written on every call so that a freshly added row matches the `getForSession`
            // query.
            val key = mapOf("classId" to classId, "studentId" to studentId, "date" to date)
            val row = fetchSession(classId, date).firstOrNull { it.studentId == studentId }
            if (row == null) {
                // A row created by `markCheckOut` has no status field, and `toAttendance` reads it
                // back as "present".
                db.collection(COLLECTION).add(key + fields).await()
            } else {
                db.collection(COLLECTION).document(row.id).set(key + fields, SetOptions.merge()).await()
            }
            true
        } catch (e: Exception) { PeyvErrors.record("attendance", e); false }

}
