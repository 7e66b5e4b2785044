/*
 * Reads and writes certificate records in the "certificates" collection and maps each stored
 * document to a Certificate. Failures are passed to PeyvErrors under a label, and the method then
 * returns an empty list, false or null instead of throwing. getAll and getOf clear PeyvErrors
 * after a successful read; the write methods never clear it. verify reports its result through a
 * callback, while the other reads suspend. A student-card code comes from a separate server RPC.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.Supa
import java.security.SecureRandom
import org.json.JSONObject

object CertificateRepository {
    /**
     * Every query and most error records use this name, so renaming it changes both where data is
     * read and how errors are labelled.
     */
    private const val COLLECTION = "certificates"
    /** دامنهٔ سایت استعلام گواهی. */
    const val SITE = "https://certs.example"
    /**
     * A getter, so getInstance() is called again on each access instead of being stored once.
     */
    private val db get() = FirebaseFirestore.getInstance()

    /** لینک استعلام گواهی با کد. */
    fun verifyUrl(code: String): String = "$SITE/verify?c=$code"
    /** لینک استعلام کارت دانشجو با کد. */
    fun cardUrl(code: String): String = "$SITE/verify?s=$code"

    /**
     * Missing fields become "", 0L or false, so a document with no "code" field still maps, with
     * an empty code.
     */
    private fun map(doc: DocumentSnapshot): Certificate {
        return Certificate(
            id = doc.id,
            code = doc.getString("code") ?: "",
            studentId = doc.getString("studentId") ?: "",
            studentName = doc.getString("studentName") ?: "",
            classId = doc.getString("classId") ?: "",
            courseName = doc.getString("courseName") ?: "",
            levelId = doc.getString("levelId") ?: "",
            levelCode = doc.getString("levelCode") ?: "",
            levelNameCkb = doc.getString("levelNameCkb") ?: "",
            levelNameFa = doc.getString("levelNameFa") ?: "",
            grade = doc.getString("grade") ?: "",
            hours = doc.getString("hours") ?: "",
            issuedAt = doc.getLong("issuedAt") ?: 0L,
            revoked = doc.getBoolean("revoked") ?: false,
            language = doc.getString("language").orEmpty(),
        )
    }

    /** همهٔ گواهی‌های موسسه. */
    suspend fun getAll(): List<Certificate> {
        return try {
            val certs = db.collection(COLLECTION).get().await().documents.map { map(it) }
            // The list is filtered through peyvOwnSide by each certificate's language, then
            // ordered newest first by issuedAt.
            val result = certs.peyvOwnSide { it.language }.sortedByDescending { it.issuedAt }
            // This runs only after a read succeeds, so an earlier recorded error is cleared by the
            // next good load.
            PeyvErrors.clear()
            result
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            emptyList()
        }
    }

    /** گواهی‌های یک دانشجو. */
    suspend fun getOf(studentId: String): List<Certificate> {
        return try {
            // A blank id returns an empty list before any query runs and leaves PeyvErrors
            // untouched.
            if (studentId.isBlank()) return emptyList()
            val result = db.collection(COLLECTION).whereEqualTo("studentId", studentId)
                .get().await().documents.map { map(it) }
                .sortedByDescending { it.issuedAt }
            PeyvErrors.clear()
            result
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            emptyList()
        }
    }

    /**
     * Looks a certificate up by its code: [cb] gets it (a revoked one too, so the caller can tell
     * revoked from valid), or null when no certificate has this code or the read failed.
     */
    fun verify(code: String, cb: (Certificate?) -> Unit) {
        // limit(1) means only one document is mapped even if two certificates share a code.
        db.collection(COLLECTION).whereEqualTo("code", code).limit(1).get()
            .addOnSuccessListener { snap -> cb(snap.documents.firstOrNull()?.let { map(it) }) }
            .addOnFailureListener { e -> PeyvErrors.record(COLLECTION, e); cb(null) }
    }

    /** کد پیگیری تصادفی. */
    fun newCode(): String {
        // The pool has 32 symbols, so ten draws give 32^10 = 2^50 possible codes; nothing checks a
        // new code against existing ones.
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" // بدون شبهه‌انگیز مثل O/0، I/1
        val rnd = SecureRandom()
        return (1..10).map { chars[rnd.nextInt(chars.length)] }.joinToString("")
    }

    suspend fun save(c: Certificate): Boolean {
        return try {
            // For a new certificate with studentId "s1" and code "ABCD234567", the document id is
            // "s1_ABCD234567". set() replaces the whole document each time, which also resets note
            // to "", fills a blank language from PeyvSession.contentLanguage and stamps issuedBy
            // with the current uid, or "" when there is none.
            val docId = c.id.ifBlank { "${c.studentId}_${c.code}" }
            db.collection(COLLECTION).document(docId).set(
                mapOf(
                    "code" to c.code,
                    "studentId" to c.studentId,
                    "studentName" to c.studentName,
                    "classId" to c.classId,
                    "courseName" to c.courseName,
                    "levelId" to c.levelId,
                    "levelCode" to c.levelCode,
                    "levelNameCkb" to c.levelNameCkb,
                    "levelNameFa" to c.levelNameFa,
                    "grade" to c.grade,
                    "hours" to c.hours,
                    "issuedAt" to c.issuedAt,
                    "revoked" to c.revoked,
                    "language" to (c.language.ifBlank { PeyvSession.contentLanguage }),
                    "note" to "",
                    "issuedBy" to (PeyvSession.current?.uid ?: ""),
                )
            ).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
    }

    /** ابطال/بازگردانی یک گواهی. */
    suspend fun setRevoked(id: String, revoked: Boolean): Boolean {
        return try {
            // Only the revoked field changes, so the fields written by save stay as they are.
            db.collection(COLLECTION).document(id).update("revoked", revoked).await()
            true
        } catch (e: Exception) {
            PeyvErrors.record(COLLECTION, e)
            false
        }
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

    /** کد QR کارت دانشجویی از RPC `student_card` سرور؛ کد خالی یعنی null. */
    suspend fun studentCardCode(studentId: String): String? {
        return try {
            // The RPC body is {"sid": studentId}.
            val body = JSONObject().put("sid", studentId).toString()
            val res = Supa.request(
                "POST", "/rest/v1/rpc/student_card",
                body.toByteArray(),
            )
            // optString gives "" when "code" is absent, and ifBlank turns that, or a blank code,
            // into null.
            JSONObject(res.text()).optString("code").ifBlank { null }
        } catch (e: Exception) {
            // This is recorded as "student_card", not as the collection name.
            PeyvErrors.record("student_card", e); null
        }
    }
}
