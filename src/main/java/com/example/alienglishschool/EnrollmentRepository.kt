package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

/**
 * Enrollments in the "enrollments" collection (Firestore).
 * An enrollment links a student to a class.
 * Default document id = "{classId}_{studentId}" (one record per pair).
 */
object EnrollmentRepository {
    private const val COLLECTION = "enrollments"

    private val db: FirebaseFirestore
        get() = FirebaseFirestore.getInstance()

    /**
     * Missing fields map to "", 0.0 and false.
     */
    private fun DocumentSnapshot.map(): Enrollment {
        return Enrollment(
            id = id,
            classId = getString("classId") ?: "",
            studentId = getString("studentId") ?: "",
            paidAmount = getDouble("paidAmount") ?: 0.0,
            isPaid = getBoolean("isPaid") ?: false
        )
    }

    suspend fun getAll(): List<Enrollment> {
        return try {
            val raw = db.collection(COLLECTION)
                .get().await().documents.map { it.map() }
            // Enrollment treated as own when its CLASS is own.
            val own = raw.peyvOwnSideBy({ it.classId }) { ClassRepository.getAll().map { c -> c.id } }
            // A successful load clears the recorded error. A failure records it and returns an
            // empty list, so an empty result alone does not show whether loading failed.
            PeyvErrors.clear(); own
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); emptyList()
        }
    }

    suspend fun getByClass(classId: String): List<Enrollment> {
        if (classId.isBlank()) return emptyList()
        return try {
            val out = db.collection(COLLECTION)
                .whereEqualTo("classId", classId).get().await()
                .documents.map { it.map() }
            PeyvErrors.clear(); out
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); emptyList()
        }
    }

    suspend fun getByStudent(studentId: String): List<Enrollment> {
        if (studentId.isBlank()) return emptyList()
        return try {
            val out = db.collection(COLLECTION)
                .whereEqualTo("studentId", studentId).get().await()
                .documents.map { it.map() }
            PeyvErrors.clear(); out
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); emptyList()
        }
    }

    /**
     * Loads only the enrollments the current user may see, by role:
     *  - admin: getAll()
     *  - teacher: enrollments of the classes in [teacherClassIds]
     *  - parent: enrollments of PeyvChild
     *  - anyone else: enrollments of the user's own studentId
     */
    suspend fun visibleToMe(teacherClassIds: Collection<String> = emptyList()): List<Enrollment> {
        val current = PeyvSession.current
        return when (current?.role) {
            "admin" -> getAll()
            "teacher" -> {
                val all = mutableListOf<Enrollment>()
                teacherClassIds.forEach { classId ->
                    all.addAll(getByClass(classId))
                }
                all
            }
            "parent" -> getByStudent(PeyvChild.id)
            else -> getByStudent(current?.studentId ?: "")
        }
    }

    suspend fun countInClass(classId: String): Int {
        // Gives 0 both for an empty class and on a load error.
        return getByClass(classId).size
    }

    suspend fun isEnrolled(classId: String, studentId: String): Boolean {
        if (classId.isBlank() || studentId.isBlank()) return false
        return try {
            val exists = db.collection(COLLECTION)
                .document(idFor(classId, studentId))
                .get().await().exists()
            // Only the default pair id is checked, so a record stored under another id is not
            // found.
            exists
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); false
        }
    }

    /** Default record id — one record per class/student pair. */
    fun idFor(classId: String, studentId: String): String =
        "${classId}_${studentId}"

    suspend fun clearLegacyAmount(id: String): Boolean {
        return try {
            db.collection(COLLECTION).document(id)
                .update(mapOf("paidAmount" to 0.0, "isPaid" to false)).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); false
        }
    }

    /**
     * Returns false on error.
     * Uses idFor(classId, studentId) as document id when the enrollment has no id.
     * Після запису — синхронізує teacherIds у студента.
     */
    suspend fun save(enrollment: Enrollment): Boolean {
        return try {
            val payload = mapOf(
                "classId" to enrollment.classId,
                "studentId" to enrollment.studentId
            )
            // Without an id the record is keyed by the pair, e.g. class "c1" and student "s7" give
            // "c1_s7", so saving the same pair twice overwrites one record.
            val id = enrollment.id.ifEmpty { idFor(enrollment.classId, enrollment.studentId) }
            db.collection(COLLECTION).document(id).set(payload).await()
            // Runs after the write so getByStudent already sees the new enrollment.
            syncStudentTeachers(enrollment.studentId)
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); false
        }
    }

    /** Перераховує teacherIds студента з його поточних зарахувань і зберігає в student.teacherIds. */
    suspend fun syncStudentTeachers(studentId: String) {
        if (studentId.isBlank()) return
        // Failures are swallowed so that save and delete still return true once their own write
        // succeeded.
        try {
            // Both reads record a failure instead of throwing and clear it on success; after a
            // failed one, teacherIds stay as they are.
            val enrollments = getByStudent(studentId)
            if (PeyvErrors.last != null) return
            val classIds = enrollments.map { it.classId }.toSet()
            val classes = ClassRepository.getAll()
            if (PeyvErrors.last != null) return
            val teacherIds = classes
                .filter { it.id in classIds }
                .map { it.teacherId }
                .filter { it.isNotBlank() }
                .distinct()
            StudentRepository.setTeacherIds(studentId, teacherIds)
        } catch (_: Exception) { /* graceful */ }
    }

    /** Оновлює teacherIds усіх зарахованих у клас студентів. */
    suspend fun syncClassTeachers(classId: String) {
        val enrollments = getByClass(classId)
        for (enr in enrollments) {
            syncStudentTeachers(enr.studentId)
        }
    }

    /** Returns false on error. */
    suspend fun delete(id: String): Boolean {
        return try {
            // teacherIds студента перерахується з його зарахувань після видалення.
            val studentId = db.collection(COLLECTION).document(id).get().await()
                .getString("studentId") ?: ""
            db.collection(COLLECTION).document(id).delete().await()
            syncStudentTeachers(studentId)
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); false
        }
    }
}
