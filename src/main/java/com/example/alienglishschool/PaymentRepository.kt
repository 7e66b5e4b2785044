/*
 * Reads, writes and totals student payment records kept as documents in the "payments" collection.
 * Each document becomes a Payment through map, and the read methods sort results by date, latest
 * first. summaryFor and paidByStudent compute totals from those reads, while
 * migrateFromEnrollments moves legacy enrollment amounts into the ledger through save. Failures in
 * the read, save, delete and migrate paths go to PeyvErrors.record and come back as an empty list,
 * false or 0 rather than being thrown.
 */
package com.example.alienglishschool

import com.example.alienglishschool.supa.DocumentSnapshot
import com.example.alienglishschool.supa.FirebaseFirestore

/**
 * Ledger-based payments. A payment belongs to a student; class + term are kept as optional context.
 */
object PaymentRepository {
    private const val COLLECTION = "payments"
    private val db get() = FirebaseFirestore.getInstance()

    /**
     * Missing fields fall back to defaults, so a partial document still maps; method defaults to
     * "cash" and amount to 0.0.
     */
    private fun map(doc: DocumentSnapshot): Payment = Payment(
        id = doc.id,
        studentId = doc.getString("studentId") ?: "",
        classId = doc.getString("classId") ?: "",
        termId = doc.getString("termId") ?: "",
        amount = doc.getDouble("amount") ?: 0.0,
        date = doc.getString("date") ?: "",
        method = doc.getString("method") ?: "cash",
        note = doc.getString("note") ?: "",
        recordedBy = doc.getString("recordedBy") ?: "",
        createdAt = doc.getLong("createdAt") ?: 0L
    )

    suspend fun getByStudent(studentId: String): List<Payment> = try {
        // A blank id returns an empty list without a query. Dates are compared as strings, and
        // error state is cleared only after a successful read.
        if (studentId.isBlank()) emptyList() else db.collection(COLLECTION)
            .whereEqualTo("studentId", studentId)
            .get().await().documents.map(::map).sortedByDescending { it.date }.also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record("payments", e)
        emptyList()
    }

    suspend fun getAll(): List<Payment> = try {
        // Narrowed by student ownership against the caller's own student ids.
        db.collection(COLLECTION).get().await().documents.map(::map)
            .sortedByDescending { it.date }
            .peyvOwnSideBy({ it.studentId }, { StudentRepository.getAll().map { s -> s.id } })
            .also { PeyvErrors.clear() }
    } catch (e: Exception) {
        PeyvErrors.record("payments", e)
        emptyList()
    }

    suspend fun summaryFor(
        studentId: String,
        enrollments: List<Enrollment>? = null,
        classes: List<SchoolClass>? = null
    ): PaymentSummary {
        if (studentId.isBlank()) return PaymentSummary()
        val enrolls = enrollments ?: EnrollmentRepository.getByStudent(studentId)
        val classMap = (classes ?: ClassRepository.getAll()).associateBy { it.id }
        // Only enrollments for this student count, and a class missing from classMap adds 0. For
        // example, tuitions 100 and 150 give due 250; payments of 80 and 20 give paid 100.
        val due = enrolls.filter { it.studentId == studentId }
            .sumOf { classMap[it.classId]?.tuition ?: 0.0 }
        val paid = getByStudent(studentId).sumOf { it.amount }
        return PaymentSummary(studentId, due, paid)
    }

    /** Total paid per student. */
    suspend fun paidByStudent(): Map<String, Double> =
        getAll().groupBy { it.studentId }.mapValues { v -> v.value.sumOf { p -> p.amount } }

    /**
     * Migration of legacy enrollment-embedded paidAmount into the ledger.
     * For each enrollment with paidAmount > 0 create one payment (store enrollment context) and
     * then zero the legacy field ONLY once that payment saved successfully (a failed
     * save leaves the legacy amount so the next run retries). Other enrollments are skipped.
     */
    suspend fun migrateFromEnrollments(): Int = try {
        var migrated = 0
        val classMap = ClassRepository.getAll().associateBy { it.id }
        EnrollmentRepository.getAll().forEach { enroll ->
            if (!(enroll.paidAmount > 0.0)) return@forEach
            val sClass = classMap[enroll.classId]
            // The fixed id "legacy_" plus the enrollment id makes a rerun overwrite the same
            // document instead of adding a duplicate.
            val payment = Payment(
                id = "legacy_${enroll.id}",
                studentId = enroll.studentId,
                classId = enroll.classId,
                termId = sClass?.termId ?: "",
                amount = enroll.paidAmount,
                date = AttendanceRepository.today(),
                method = "cash",
                note = "",
                recordedBy = "",
            )
            // Because of &&, the legacy amount is cleared only after save succeeds. The count
            // rises only when both steps succeed.
            if (save(payment) && EnrollmentRepository.clearLegacyAmount(enroll.id)) migrated++
        }
        migrated
    } catch (e: Exception) {
        PeyvErrors.record("payments", e)
        0
    }

    suspend fun save(payment: Payment): Boolean = try {
        // A blank recordedBy is filled from the current session's display name. An existing
        // createdAt is kept, so re-saving does not change it.
        val recordedBy = payment.recordedBy.ifBlank { UserRepository.displayName(PeyvSession.current) }
        val createdAt = if (payment.createdAt > 0L) payment.createdAt else System.currentTimeMillis()
        val data = mapOf(
            "studentId" to payment.studentId,
            "classId" to payment.classId,
            "termId" to payment.termId,
            "amount" to payment.amount,
            "date" to payment.date,
            "method" to payment.method,
            "note" to payment.note,
            "recordedBy" to recordedBy,
            "createdAt" to createdAt
        )
        // An empty id lets the collection generate one. Any other id writes to that document with
        // set, replacing its stored fields.
        if (payment.id.isEmpty()) db.collection(COLLECTION).add(data).await()
        else db.collection(COLLECTION).document(payment.id).set(data).await()
        true
    } catch (e: Exception) {
        PeyvErrors.record("payments", e)
        false
    }

    suspend fun delete(id: String): Boolean = try {
        // Returns true only after the delete is awaited without an exception.
        db.collection(COLLECTION).document(id).delete().await(); true
    } catch (e: Exception) {
        PeyvErrors.record("payments", e)
        false
    }
}
