/*
 * Reads, writes and deletes grade documents in the "grades" collection and turns each one into a
 * Grade through map. Most methods catch every exception and return an empty list or false instead,
 * so callers see a failure the same way as having no data or no success. saveScores reads through
 * fetchByClass, which throws, so a failed read ends the save before any write.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

object GradeRepository {

    private const val COLLECTION = "grades"
    val TYPES = listOf("quiz", "midterm", "final")

    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Missing fields fall back to blank strings, "quiz" for the type and 0.0 for numbers, so a
     * partial document still gives a Grade.
     */
    private fun map(doc: DocumentSnapshot) = Grade(
        id        = doc.id,
        classId   = doc.getString("classId")   ?: "",
        studentId = doc.getString("studentId") ?: "",
        type      = doc.getString("type")      ?: "quiz",
        score     = doc.getDouble("score")     ?: 0.0
    , examId = doc.getString("examId") ?: "", maxScore = doc.getDouble("maxScore") ?: 0.0)

    suspend fun getByClass(classId: String): List<Grade> = try {
        fetchByClass(classId)
    } catch (e: Exception) { emptyList() }

    /** The class's grades; a failed read throws. */
    private suspend fun fetchByClass(classId: String): List<Grade> =
        db.collection(COLLECTION)
            .whereEqualTo("classId", classId)
            .get().await()
            .documents.map { map(it) }

    suspend fun getByStudent(studentId: String): List<Grade> = try {
        db.collection(COLLECTION)
            .whereEqualTo("studentId", studentId)
            .get().await()
            .documents.map { map(it) }
    } catch (e: Exception) { emptyList() }

    suspend fun getAll(): List<Grade> = try {
        // The full list goes to peyvOwnSideBy with each grade's classId as the key and a lambda
        // that lists the ids from ClassRepository.getAll().
        db.collection(COLLECTION)
            .get().await()
            .documents.map { map(it) }
            .peyvOwnSideBy({ it.classId }) { ClassRepository.getAll().map { sc -> sc.id } }
    } catch (e: Exception) { emptyList() }

    suspend fun saveScores(classId: String, type: String, scores: Map<String, Double>, examId: String = "", maxScore: Double = 0.0): Boolean {
        return try {
            // Rows match on examId when one is given. Otherwise only rows with a blank examId and
            // the same type match, so saving "quiz" with no examId updates blank-exam quiz rows
            // but leaves "midterm" rows alone.
            val existing = fetchByClass(classId).filter { if (examId.isNotBlank()) (it.examId == examId) else (it.examId.isBlank() && it.type == type) }
            scores.forEach { (studentId, score) ->
                val data = mapOf("classId" to classId, "studentId" to studentId, "type" to type, "score" to score, "examId" to examId, "maxScore" to maxScore)
                // A student with a matching row has that document overwritten by id, and only the
                // first match is used. A student with no matching row gets a new document.
                val row = existing.firstOrNull { it.studentId == studentId }
                if (row == null) db.collection(COLLECTION).add(data).await()
                else db.collection(COLLECTION).document(row.id).set(data).await()
            }
            // Writes run one at a time and are not atomic. If a write throws midway, the method
            // returns false, but the students written before it stay saved.
            true
        } catch (e: Exception) { false }
    }

    suspend fun delete(id: String): Boolean = try {
        db.collection(COLLECTION).document(id).delete().await(); true
    } catch (e: Exception) { false }
}
