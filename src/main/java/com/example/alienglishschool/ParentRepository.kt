/*
 * Reads and writes parent records in the "parents" collection and keeps each parent's childIds in
 * step with each student's parentIds. Every query goes through map to turn a document into a
 * Parent. Any exception is caught, recorded in PeyvErrors under "parents", and turned into an
 * empty list, null or false. The session-based calls (me, then myChildren) resolve the signed-in
 * parent first and then look up each child through StudentRepository.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FieldValue
import com.example.alienglishschool.supa.FirebaseFirestore

object ParentRepository {

    private const val COLLECTION = "parents"
    private const val STUDENTS = "students"

    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Missing string fields become empty strings, and non-string entries in childIds are dropped,
     * so a malformed list such as ["a", 5] yields ["a"].
     */
    private fun map(doc: DocumentSnapshot): Parent {
        return Parent(
            id = doc.id,
            name = doc.getString("name").orEmpty(),
            phone = doc.getString("phone").orEmpty(),
            email = doc.getString("email").orEmpty(),
            childIds = (doc.get("childIds") as? List<*>)?.filterIsInstance<String>() ?: emptyList(),
            language = doc.getString("language").orEmpty()
        )
    }

    suspend fun getAll(): List<Parent> {
        return try {
            val snap = db.collection(COLLECTION).get().await()
            // Results pass through peyvOwnSide keyed on language and are then sorted by name; a
            // successful read clears PeyvErrors.
            snap.documents.map { map(it) }.peyvOwnSide { it.language }.sortedBy { it.name }.also { PeyvErrors.clear() }
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            emptyList()
        }
    }

    suspend fun getById(id: String): Parent? {
        return try {
            // A blank id returns null before any query is made.
            if (id.isBlank()) return null
            val doc = db.collection(COLLECTION).document(id).get().await()
            if (doc.exists()) map(doc).also { PeyvErrors.clear() } else null
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            null
        }
    }

    suspend fun me(): Parent? {
        val me = PeyvSession.current ?: return null
        // Only a session whose role is exactly "parent" resolves; any other role gets null even if
        // parentId is set.
        if (me.role != "parent") return null
        return getById(me.parentId)
    }

    suspend fun myChildren(): List<Student> {
        val parent = me() ?: return emptyList()
        // Each child is fetched one at a time, and ids whose student lookup returns null are
        // skipped, so three childIds with one missing student give two students.
        return parent.childIds.mapNotNull { StudentRepository.getById(it) }.sortedBy { it.fullName }
    }

    suspend fun save(parent: Parent): Boolean {
        return try {
            val data = mapOf(
                "name" to parent.name,
                "phone" to parent.phone,
                "email" to parent.email,
                "childIds" to parent.childIds,
                "language" to parent.language.ifBlank { PeyvSession.contentLanguage }
            )
            // An empty id creates a new document with a generated id; otherwise set replaces the
            // whole document at that id.
            if (parent.id.isEmpty()) {
                db.collection(COLLECTION).add(data).await()
            } else {
                db.collection(COLLECTION).document(parent.id).set(data).await()
            }
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
    }

    suspend fun linkChild(parentId: String, studentId: String): Boolean {
        return try {
            // The two arrayUnion updates run one after the other, so if the student update throws,
            // the parent update has already been written and false is returned.
            db.collection(COLLECTION).document(parentId)
                .update("childIds", FieldValue.arrayUnion(studentId)).await()
            db.collection(STUDENTS).document(studentId)
                .update("parentIds", FieldValue.arrayUnion(parentId)).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
    }

    suspend fun unlinkChild(parentId: String, studentId: String): Boolean {
        return try {
            db.collection(COLLECTION).document(parentId)
                .update("childIds", FieldValue.arrayRemove(studentId)).await()
            db.collection(STUDENTS).document(studentId)
                .update("parentIds", FieldValue.arrayRemove(parentId)).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
    }

    suspend fun delete(id: String): Boolean {
        return try {
            // Remove backlinks before deleting the parent doc
            val parent = getById(id)
            // If the parent cannot be read, no backlinks are removed, but the delete below still
            // runs; a failure on one student is ignored and the loop moves on.
            parent?.childIds?.forEach { studentId ->
                try {
                    db.collection(STUDENTS).document(studentId)
                        .update("parentIds", FieldValue.arrayRemove(id)).await()
                } catch (_: Exception) {
                }
            }
            db.collection(COLLECTION).document(id).delete().await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
    }

    /** Parents linked to a given student. */
    suspend fun forStudent(studentId: String): List<Parent> {
        return try {
            if (studentId.isBlank()) return emptyList()
            val snap = db.collection(COLLECTION)
                .whereArrayContains("childIds", studentId).get().await()
            // Unlike getAll, this keeps query order and does not clear PeyvErrors on success.
            snap.documents.map { map(it) }.peyvOwnSide { it.language }
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e); emptyList()
        }
    }
}
