/*
 * Reads and writes student documents in the "students" collection, turning each snapshot into a
 * Student that uses blank or zero defaults for missing fields. The list queries filter results
 * with peyvOwnSide on each student's language, sort them by first name, and clear PeyvErrors when
 * they succeed. Read failures are recorded in PeyvErrors and come back as an empty list or null.
 * visibleToMe chooses which read to run from the session role, and every write reports success as
 * a Boolean.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.SetOptions

object StudentRepository {
    private const val COLLECTION = "students"
    /**
     * A getter, so getInstance is called on each access instead of being held in a field.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * levelOrder is stored as a Long and narrowed to Int. Any non-String entries in parentIds are
     * dropped. teacherIds is not read into the Student.
     */
    private fun DocumentSnapshot.toStudent(): Student = Student(
        id = id,
        firstName = getString("firstName") ?: "",
        lastName = getString("lastName") ?: "",
        phone = getString("phone") ?: "",
        parentPhone = getString("parentPhone") ?: "",
        notes = getString("notes") ?: "",
        levelId = getString("levelId") ?: "",
        levelOrder = (getLong("levelOrder") ?: 0L).toInt(),
        parentIds = (get("parentIds") as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
        language = getString("language") ?: ""
    )

    suspend fun getAll(): List<Student> = try {
        db.collection(COLLECTION).get().await()
            .documents.map { it.toStudent() }
            .peyvOwnSide { it.language }
            .sortedBy { it.firstName }.also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record(COLLECTION, e)
        emptyList()
    }

    // Loads one student directly by id, without the language filter the
    // list queries apply.
    suspend fun getById(id: String): Student? = try {
        // A blank id returns null without a query. A missing document also gives null, and
        // PeyvErrors is still cleared in that case.
        if (id.isBlank()) null
        else db.collection(COLLECTION).document(id).get().await()
            .takeIf { it.exists() }?.toStudent()
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record(COLLECTION, e)
        null
    }

    // The set of students a given teacher teaches — a student lists the
    // teachers assigned to them in `teacherIds`, so this matches on it.
    suspend fun getForTeacher(teacherId: String): List<Student> = try {
        if (teacherId.isBlank()) emptyList()
        else db.collection(COLLECTION)
            .whereArrayContains("teacherIds", teacherId).get().await()
            .documents.map { it.toStudent() }
            .peyvOwnSide { it.language }
            .sortedBy { it.firstName }.also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record(COLLECTION, e)
        emptyList()
    }

    // Whom the signed-in user is allowed to see.
    suspend fun visibleToMe(): List<Student> {
        val me = PeyvSession.current
        // With no session, the role is null, so the else branch calls getById("") and the result
        // is an empty list.
        return when (me?.role) {
            "admin" -> getAll()
            "teacher" -> getForTeacher(me.teacherId)
            // A parent sees their children, which ParentRepository gathers.
            "parent" -> ParentRepository.myChildren()
            // Anyone else sees only their own student record, if any.
            else -> listOfNotNull(getById(me?.studentId ?: ""))
        }
    }

    suspend fun getForParent(parentId: String): List<Student> = try {
        if (parentId.isBlank()) emptyList()
        else db.collection(COLLECTION)
            .whereArrayContains("parentIds", parentId).get().await()
            .documents.map { it.toStudent() }
            .peyvOwnSide { it.language }
            .sortedBy { it.firstName }.also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record(COLLECTION, e)
        emptyList()
    }

    // Stamped with a language; a blank one falls back to the session's
    // content language.
    suspend fun save(student: Student): Boolean = try {
        // For example, a student with language "" is saved under PeyvSession.contentLanguage.
        val language = student.language.ifBlank { PeyvSession.contentLanguage }
        // parentIds and teacherIds are left out of the map, so the merge below keeps those fields
        // on an existing document.
        val data = mapOf(
            "firstName" to student.firstName,
            "lastName" to student.lastName,
            "phone" to student.phone,
            "parentPhone" to student.parentPhone,
            "notes" to student.notes,
            "levelId" to student.levelId,
            "levelOrder" to student.levelOrder,
            "language" to language
        )
        // Only an empty id creates a new document with a generated id. Any other id merges into
        // that document, creating it if absent.
        if (student.id.isEmpty()) {
            db.collection(COLLECTION).add(data).await()
        } else {
            db.collection(COLLECTION).document(student.id)
                .set(data, SetOptions.merge()).await()
        }
        true
    } catch (e: Exception) {
        // Unlike the reads and setLevel, a failure here is not recorded in PeyvErrors.
        false
    }

    suspend fun delete(id: String): Boolean = try {
        db.collection(COLLECTION).document(id).delete().await()
        true
    } catch (e: Exception) {
        false
    }

    suspend fun updateSelf(
        id: String,
        firstName: String,
        lastName: String,
        phone: String,
        parentPhone: String
    ): Boolean =
        try {
            val data = mapOf("firstName" to firstName, "lastName" to lastName,
                "phone" to phone, "parentPhone" to parentPhone)
            // The merge touches only these four fields, so level, notes and language stay
            // unchanged.
            db.collection(COLLECTION).document(id).set(data, SetOptions.merge()).await()
            true
        } catch (e: Exception) { false }

    // Rewrites the full teacherIds list on an existing student.
    suspend fun setTeacherIds(studentId: String, teacherIds: List<String>): Boolean = try {
        // The whole array is replaced, not appended to, so passing an empty list clears every
        // assignment.
        db.collection(COLLECTION).document(studentId)
            .set(mapOf("teacherIds" to teacherIds), SetOptions.merge()).await()
        true
    } catch (e: Exception) {
        false
    }

    // Stores the student's level id together with its order.
    suspend fun setLevel(studentId: String, levelId: String, levelOrder: Int): Boolean = try {
        // Both fields go in one merge, so levelOrder is written in the same call as the levelId it
        // accompanies.
        db.collection(COLLECTION).document(studentId).set(
            mapOf("levelId" to levelId, "levelOrder" to levelOrder),
            SetOptions.merge()
        ).await()
        true
    } catch (e: Exception) {
        PeyvErrors.record(COLLECTION, e)
        false
    }
}
