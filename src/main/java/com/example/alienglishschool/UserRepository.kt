/*
 * Reads and writes account records in the "users" collection and keeps PeyvSession in step with
 * them. loadCurrentUser turns the signed-in auth user into an AppUser, fills a blank language from
 * the linked teacher, parent or student record, and begins the session, or ends it and returns
 * null when anything is missing or fails. The name and permission writers change the stored
 * document and then begin the session again with a patched copy. getAll filters users against the
 * teacher, student and parent lists, and signOut resets several other objects before signing out
 * of auth.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.SetOptions

object UserRepository {
    /**
     * These are getters, so each use calls getInstance again rather than keeping one instance in a
     * field.
     */
    private val auth get() = FirebaseAuth.getInstance()
    private val db get() = FirebaseFirestore.getInstance()
    suspend fun loadCurrentUser(): AppUser? {
        // Every early exit ends the session first, so a user from an earlier load is not left in
        // PeyvSession after this one fails.
        val firebaseUser = auth.currentUser ?: run {
            PeyvSession.end()
            return null
        }
        val uid = firebaseUser.uid ?: run {
            PeyvSession.end()
            return null
        }
        // Missing string fields become "", so an AppUser is always built once the document exists.
        val user = try {
            val snap = db.collection("users").document(uid).get().await()
            if (!snap.exists()) {
                PeyvSession.end()
                return null
            }
            val loaded = AppUser(
                uid = uid,
                name = snap.getString("name") ?: "",
                email = snap.getString("email") ?: "",
                role = snap.getString("role") ?: "",
                teacherId = snap.getString("teacherId") ?: "",
                studentId = snap.getString("studentId") ?: "",
                parentId = snap.getString("parentId") ?: "",
                permissions = readPermissions(snap),
                language = snap.getString("language") ?: ""
            )
            // For example, a student whose language field is blank gets the language of
            // students/<studentId>. If that read fails, language stays "" and the load still
            // succeeds. Admins keep a blank language.
            if (loaded.language.isBlank() && loaded.role != "admin")
                loaded.copy(
                    language = try {
                        linkedLanguage(loaded.role, loaded.teacherId, loaded.studentId, loaded.parentId)
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        ""
                    }
                )
            else loaded
        } catch (e: kotlinx.coroutines.CancellationException) {
            // A screen that leaves while its load is in flight cancels that load, not the session.
            throw e
        } catch (_: Exception) {
            PeyvSession.end()
            return null
        }
        // A failure in begin is treated like a missing account: the session is ended and null is
        // returned.
        try {
            PeyvSession.begin(user)
        } catch (_: Exception) {
            PeyvSession.end()
            return null
        }
        return user
    }
    suspend fun updateOwnName(name: String): Boolean {
        return try {
            val uid = auth.currentUser?.uid ?: return false
            db.collection("users").document(uid).set(mapOf("name" to name), SetOptions.merge()).await()
            // The session is updated only if one exists. Otherwise only the stored name changes.
            getCurrent()?.let { PeyvSession.begin(it.copy(name = name)) }
            true
        } catch (_: Exception) {
            false
        }
    }
    /**
     * Keeps entries with a String key and a Boolean value. For example, {"chat": true, "x": "yes"}
     * gives {"chat": true}. A missing or non-map field gives an empty map.
     */
    private fun readPermissions(doc: com.example.alienglishschool.supa.DocumentSnapshot): Map<String, Boolean> {
        return try {
            val raw = doc.get("permissions")
            (raw as? Map<*, *>)?.entries?.mapNotNull { e ->
                val k = e.key as? String ?: return@mapNotNull null
                val v = e.value as? Boolean ?: return@mapNotNull null
                k to v
            }?.toMap().orEmpty()
        } catch (_: Exception) {
            emptyMap()
        }
    }
    suspend fun getAll(): List<AppUser> {
        return try {
            val snap = db.collection("users").get().await()
            // Sorts by name, falling back to email when the name is blank.
            val users = snap.documents.map { d ->
                AppUser(
                    uid = d.id,
                    name = d.getString("name") ?: "",
                    email = d.getString("email") ?: "",
                    role = d.getString("role") ?: "",
                    teacherId = d.getString("teacherId") ?: "",
                    studentId = d.getString("studentId") ?: "",
                    parentId = d.getString("parentId") ?: "",
                    permissions = readPermissions(d),
                    language = d.getString("language") ?: ""
                )
            }.sortedBy { it.name.ifBlank { it.email } }
            val teacherIds = TeacherRepository.getAll().map { it.id }.toSet()
            val studentIds = StudentRepository.getAll().map { it.id }.toSet()
            val parentIds = ParentRepository.getAll().map { it.id }.toSet()
            // The three id sets are merged into one, so a link id passes if it appears in any of
            // them, not only in the list that matches the role.
            val allIds = (teacherIds + studentIds + parentIds)
            // Drop users whose linked record no longer exists
            val result = users.filter { u ->
                val linkType = when (u.role) { "teacher" -> u.teacherId; "parent" -> u.parentId; else -> u.studentId }
                // For example, a parent with parentId "p1" is kept only if "p1" is among the ids.
                // Roles other than teacher and parent are checked by studentId.
                u.role == "admin" || u.role.isBlank() || linkType.isBlank() || linkType in allIds
            }
            // Success clears recorded errors. On failure, callers get an empty list and can tell
            // it apart from having no users only through PeyvErrors.
            PeyvErrors.clear()
            result
        } catch (e: Exception) {
            PeyvErrors.record("users", e)
            emptyList()
        }
    }

    suspend fun setPermission(uid: String, feature: String, allowed: Boolean): Boolean {
        return try {
            db.collection("users").document(uid)
                .set(mapOf("permissions" to mapOf(feature to allowed)), SetOptions.merge())
                .await()
            if (PeyvSession.current?.uid == uid) {
                // The session copy gets the feature added with +, which replaces any earlier value
                // for the same key.
                PeyvSession.current?.let { PeyvSession.begin(it.copy(permissions = it.permissions + (feature to allowed))) }
            }
            true
        } catch (e: Exception) {
            PeyvErrors.record("users", e)
            false
        }
    }

    suspend fun clearPermission(uid: String, feature: String): Boolean {
        return try {
            db.collection("users").document(uid)
                .update("permissions.$feature", com.example.alienglishschool.supa.FieldValue.delete())
                .await()
            if (PeyvSession.current?.uid == uid) {
                PeyvSession.current?.let { PeyvSession.begin(it.copy(permissions = it.permissions - feature)) }
            }
            true
        } catch (e: Exception) {
            PeyvErrors.record("users", e)
            false
        }
    }
    private suspend fun linkedLanguage(role: String, teacherId: String, studentId: String, parentId: String): String {
        // Role "teacher" maps to teachers, "parent" to parents, and any other role to students.
        val (coll, id) = when (role) {
            "teacher" -> "teachers" to teacherId
            "parent" -> "parents" to parentId
            else -> "students" to studentId
        }
        // A blank id returns "" without a read. A failed read propagates to the caller.
        if (id.isBlank()) return ""
        // A failed read throws, so a caller that writes the language never stores an empty one.
        return db.collection(coll).document(id).get().await().getString("language") ?: ""
    }
    suspend fun setRoleAndLink(
        uid: String,
        role: String,
        teacherId: String = "",
        studentId: String = "",
        parentId: String = ""
    ): Boolean {
        return try {
            val docRef = db.collection("users").document(uid)
            // Language is read before the write, so if that read throws, the catch returns false
            // and nothing is stored.
            val language = if (role == "admin") "" else linkedLanguage(role, teacherId, studentId, parentId)
            docRef.set(
                mapOf("role" to role, "teacherId" to teacherId, "studentId" to studentId, "parentId" to parentId, "language" to language),
                SetOptions.merge()
            ).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record("users", e)
            false
        }
    }
    private fun getCurrent(): AppUser? = PeyvSession.current
    fun currentUid(): String = auth.currentUser?.uid.orEmpty()
    val isSignedInWithoutAccount: Boolean
        get() = auth.currentUser != null && getCurrent() == null
    fun displayName(user: AppUser?): String =
        user?.name?.takeIf { it.isNotBlank() }
            ?: user?.email?.takeIf { it.isNotBlank() }?.substringBefore("@")
            ?: auth.currentUser?.email?.substringBefore("@")
            ?: auth.currentUser?.displayName.orEmpty()
    fun signOut() {
        PeyvSession.end()
        FavouriteStore.reset()
        PeyvChild.clear()
        SettingsRepository.clear()
        PersonPhotos.clear()
        // The auth sign-out comes last, after the session and the other objects have been reset.
        auth.signOut()
    }
}
