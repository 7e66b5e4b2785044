package com.example.alienglishschool

import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.Supa
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The sums the money screens rest on: one student in two classes of one teacher, paid in part. */
@RunWith(RobolectricTestRunner::class)
class MoneySumsTest {
    @Before fun signIn() = runBlocking {
        TestBackend.start()
        Supa.init(RuntimeEnvironment.getApplication())
        UserRepository.signOut()
        FirebaseAuth.getInstance().signInWithEmailAndPassword(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD).await()
        UserRepository.loadCurrentUser()
        Unit
    }

    @Test fun tuitionPaymentsAndTeacherEarnings() = runBlocking {
        TeacherRepository.save(Teacher(id = "sumT", name = "Sara", ratePerStudent = 10.0))
        ClassRepository.save(SchoolClass(id = "sumC1", termId = "sumA", teacherId = "sumT", name = "A1", tuition = 300.0))
        ClassRepository.save(SchoolClass(id = "sumC2", termId = "sumB", teacherId = "sumT", name = "B1", tuition = 200.0))
        StudentRepository.save(Student(id = "sumS", firstName = "Ali"))
        listOf("sumC1", "sumC2").forEach { EnrollmentRepository.save(Enrollment(classId = it, studentId = "sumS")) }
        PaymentRepository.save(Payment(studentId = "sumS", classId = "sumC1", amount = 120.0, date = "2025-01-05"))
        TeacherPayoutRepository.save(TeacherPayout(teacherId = "sumT", termId = "sumA", amount = 4.0, date = "2025-01-06"))

        val s = PaymentRepository.summaryFor("sumS")
        assertEquals(listOf(500.0, 120.0, 380.0), listOf(s.due, s.paid, s.remaining))
        assertFalse(s.isSettled)

        val all = TeacherPayoutRepository.earningsFor("sumT")
        assertEquals(listOf(2.0, 2.0, 20.0, 4.0, 16.0),
            listOf(all.studentCount.toDouble(), all.classCount.toDouble(), all.earned, all.paidOut, all.remaining))
        val termB = TeacherPayoutRepository.earningsFor("sumT", "sumB")
        assertEquals(listOf(1.0, 10.0, 0.0, 10.0), listOf(termB.studentCount.toDouble(), termB.earned, termB.paidOut, termB.remaining))
    }
}
