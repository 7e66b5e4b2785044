/*
 * Maps documents in the teachers collection to Teacher objects and back, using a client fetched on
 * every access. Reads go through map, and visibleToMe chooses between getAll and getById by
 * session role. Methods catch exceptions and return an empty list, null or false rather than
 * throwing; all but delete report them to PeyvErrors under "teachers", and successful reads call
 * PeyvErrors.clear.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.SetOptions

/** Reads/writes the `teachers` collection. */
object TeacherRepository {

    private const val COLLECTION = "teachers"
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Missing fields become empty strings and a missing rate becomes 0.0, so a partial document
     * still yields a Teacher.
     */
    private fun map(doc: DocumentSnapshot) = Teacher(
        id = doc.id,
        name = doc.getString("name").orEmpty(),
        phone = doc.getString("phone").orEmpty(),
        email = doc.getString("email").orEmpty(),
        ratePerStudent = doc.getDouble("ratePerStudent") ?: 0.0,
        language = doc.getString("language").orEmpty(),
    )

    suspend fun getAll(): List<Teacher> = try {
        // Results pass through peyvOwnSide keyed on language, then sort by name; on failure the
        // empty list looks the same as an empty collection except through PeyvErrors.
        val list = db.collection(COLLECTION).get().await().documents.map { map(it) }
            .peyvOwnSide { it.language }
            .sortedBy { it.name }
        PeyvErrors.clear()
        list
    } catch (e: Exception) {
        PeyvErrors.record("teachers", e)
        emptyList()
    }

    suspend fun getById(id: String): Teacher? = try {
        // A blank id returns null without querying or clearing errors; a missing document also
        // returns null.
        if (id.isBlank()) null
        else {
            val teacher = db.collection(COLLECTION).document(id).get().await()
                .takeIf { it.exists() } ?.let { map(it) }
            PeyvErrors.clear()
            teacher
        }
    } catch (e: Exception) {
        PeyvErrors.record("teachers", e)
        null
    }

    /** What the signed-in user is allowed to see: a teacher sees only their own record. */
    suspend fun visibleToMe(): List<Teacher> {
        val me = PeyvSession.current
        // A null session or any other role gives an empty list, and a teacher whose lookup returns
        // null gets an empty list too.
        return when (me?.role) {
            "admin" -> getAll()
            "teacher" -> listOfNotNull(getById(me.teacherId))
            else -> emptyList()
        }
    }

    /** Admin save: adds a new document when the id is empty, otherwise overwrites it. */
    suspend fun save(teacher: Teacher): Boolean = try {
        val data = mapOf(
            "name" to teacher.name,
            "phone" to teacher.phone,
            "email" to teacher.email,
            "ratePerStudent" to teacher.ratePerStudent,
            // A blank language falls back to the session's content language.
            "language" to teacher.language.ifBlank { PeyvSession.contentLanguage },
        )
        // An empty id lets add create a new document id; otherwise set without merge options
        // writes data over the existing record.
        if (teacher.id.isEmpty()) db.collection(COLLECTION).add(data).await()
        else db.collection(COLLECTION).document(teacher.id).set(data).await()
        true
    } catch (e: Exception) {
        PeyvErrors.record("teachers", e)
        false
    }

    /** Teacher's own update. Merges only name, phone and email, not the rate or language. */
    suspend fun updateSelf(id: String, name: String, phone: String, email: String): Boolean = try {
        db.collection(COLLECTION).document(id)
            .set(
                mapOf("name" to name, "phone" to phone, "email" to email),
                SetOptions.merge(),
            ).await()
        true
    } catch (e: Exception) { PeyvErrors.record("teachers", e); false }

    suspend fun delete(id: String): Boolean = try {
        db.collection(COLLECTION).document(id).delete().await()
        true
    } catch (e: Exception) { false }
}
