/*
 * Reads and writes school class records in the "classes" collection. Each record becomes a
 * SchoolClass with fallback values for missing fields. The read methods record failures in
 * PeyvErrors and clear it after a success. The term, teacher and student lookups call getAll and
 * filter in memory, so they inherit its language filtering and ordering. Save and delete report
 * only true or false.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

object ClassRepository {
    private const val COLLECTION = "classes"

    val WEEK_DAYS = listOf("sat", "sun", "mon", "tue", "wed", "thu", "fri")

    /**
     * A getter rather than a stored value, so getInstance is called on each access.
     */
    private val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /**
     * Missing fields become "", capacity 15, tuition 0.0 and levelOrder 0. Days keeps only its
     * string entries, so ["mon", 3] becomes ["mon"].
     */
    private fun map(doc: DocumentSnapshot): SchoolClass = SchoolClass(
        id = doc.id,
        termId = doc.getString("termId") ?: "",
        teacherId = doc.getString("teacherId") ?: "",
        teacherName = doc.getString("teacherName") ?: "",
        name = doc.getString("name") ?: "",
        days = (doc.get("days") as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
        startTime = doc.getString("startTime") ?: "",
        endTime = doc.getString("endTime") ?: "",
        room = doc.getString("room") ?: "",
        capacity = (doc.getLong("capacity") ?: 15).toInt(),
        tuition = doc.getDouble("tuition") ?: 0.0,
        levelId = doc.getString("levelId") ?: "",
        levelOrder = (doc.getLong("levelOrder") ?: 0).toInt(),
        language = doc.getString("language") ?: ""
    )

    suspend fun getAll(): List<SchoolClass> = try {
        // The order compares startTime as text, so "09:00" sorts before "10:00" but "9:00" sorts
        // after it.
        db.collection(COLLECTION).get().await().documents.map(::map)
            .peyvOwnSide { it.language }
            .sortedBy { it.startTime }
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        // A failed load looks like an empty list to callers, and only the PeyvErrors entry
        // distinguishes the two.
        PeyvErrors.record(COLLECTION, e)
        emptyList()
    }

    suspend fun getById(id: String): SchoolClass? = try {
        // A blank id returns null without a query, and PeyvErrors is left untouched.
        if (id.isBlank()) null
        else db.collection(COLLECTION).document(id).get().await()
            .let { if (it.exists()) map(it) else null }
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record(COLLECTION, e)
        null
    }

    /** Classes of a given term. */
    suspend fun getByTerm(termId: String): List<SchoolClass> =
        getAll().filter { it.termId == termId }

    /** Classes assigned to a given teacher. */
    suspend fun getByTeacher(teacherId: String): List<SchoolClass> =
        getAll().filter { it.teacherId == teacherId }

    /** Classes the student is enrolled in. */
    suspend fun getForStudent(studentId: String): List<SchoolClass> {
        if (studentId.isBlank()) return emptyList()
        // Duplicate enrollments in one class collapse in the set, so each class appears once.
        val ids = EnrollmentRepository.getByStudent(studentId).map { it.classId }.toSet()
        return getAll().filter { it.id in ids }
    }

    /** Creates a class when it has no id yet, otherwise overwrites it. */
    suspend fun save(schoolClass: SchoolClass): Boolean = try {
        val data = mapOf(
            "termId" to schoolClass.termId,
            "teacherId" to schoolClass.teacherId,
            "teacherName" to schoolClass.teacherName,
            "name" to schoolClass.name,
            "days" to schoolClass.days,
            "startTime" to schoolClass.startTime,
            "endTime" to schoolClass.endTime,
            "room" to schoolClass.room,
            "capacity" to schoolClass.capacity,
            "tuition" to schoolClass.tuition,
            "levelId" to schoolClass.levelId,
            "levelOrder" to schoolClass.levelOrder,
            "language" to schoolClass.language.ifBlank { PeyvSession.contentLanguage }
        )
        // An empty id adds a document with a generated id, which is not returned. Any other id,
        // even " ", is overwritten with set.
        if (schoolClass.id.isEmpty()) {
            db.collection(COLLECTION).add(data).await()
        } else {
            db.collection(COLLECTION).document(schoolClass.id).set(data).await()
        }
        true
    } catch (e: Exception) {
        // Unlike the reads, failures here are not recorded in PeyvErrors.
        false
    }

    /** Deletes a class by id. */
    suspend fun delete(id: String): Boolean = try {
        db.collection(COLLECTION).document(id).delete().await()
        true
    } catch (e: Exception) {
        false
    }
}
