/*
 * Runs each money screen from MainActivity: seed the records as the admin, sign in as the right
 * role, open the menu entry, then use the screen and check totals on screen or in the
 * repositories. Ids here are fixed strings rather than tags, so each test uses its own ids. Worked
 * amounts in the tests follow paid-against-tuition arithmetic per class, with `formatMoney` making
 * the expected text match the screen's.
 */
package com.example.alienglishschool

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The money jobs, each run from MainActivity: sign in, open the menu entry, use the screen. */
@RunWith(RobolectricTestRunner::class)
class MoneyScreensTest {
    /**
     * Order 0 puts the drain rule outside the activity rule at order 1.
     */
    @get:Rule(order = 0)
    val drain = TestBackend.drainMainLooper
    @get:Rule(order = 1)
    val rule = TestBackend.appRule().also { TestBackend.start() }

    private fun s(id: Int) = rule.activity.getString(id)
    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    private fun waitText(t: String) = waitFor(hasText(t))
    private fun waitGone(t: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(t)).fetchSemanticsNodes().isEmpty() }
    /**
     * This takes the last clickable match in tree order. When a dialog's button shares its text
     * with the screen's, as the pay-online button does, the dialog's button comes later and is the
     * one clicked.
     */
    private fun tap(t: String) = rule.onAllNodes(hasText(t) and hasClickAction()).onLast().performClick()
    private fun tapInList(t: String) {
        // The first scrollable node is the one scrolled, after waiting for one to appear.
        waitFor(hasScrollAction())
        rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(t))
        tap(t)
    }

    @Before
    fun signedOut() {
        UserRepository.signOut()
        waitFor(hasText(s(R.string.login)) and hasClickAction())
    }

    /** Seeds through the repositories as the admin, then signs out again. */
    private fun seed(block: suspend () -> Unit) = runBlocking {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD).await()
        UserRepository.loadCurrentUser()
        block()
        // Signing out again leaves the UI at the login button for `openFromMenu`.
        UserRepository.signOut()
    }

    private suspend fun account(role: String, email: String, teacherId: String = "", studentId: String = "", parentId: String = "") {
        // The role string also serves as the account's display name; the password is always
        // "secret1".
        FirebaseAuth.getInstance().adminCreateAccount(email, "secret1", role, role, teacherId, studentId, parentId, "ckb").await()
    }

    private fun openFromMenu(email: String, entry: Int, password: String = "secret1") {
        tap(s(R.string.login))
        waitText(s(R.string.password))
        rule.onNodeWithText(s(R.string.email)).performTextInput(email)
        rule.onNodeWithText(s(R.string.password)).performTextInput(password)
        tap(s(R.string.sign_in))
        waitFor(hasContentDescription(s(R.string.nav_menu)))
        rule.onNodeWithContentDescription(s(R.string.nav_menu)).performClick()
        // The logout entry shows that the drawer is open before the entry is sought.
        waitText(s(R.string.logout))
        rule.waitForIdle()
        tapInList(s(entry))
    }

    private fun oneStudentInClass(sid: String, cid: String, tuition: Double, paid: Double) = seed {
        ClassRepository.save(SchoolClass(id = cid, name = "Class $cid", tuition = tuition))
        StudentRepository.save(Student(id = sid, firstName = "Student", lastName = sid, phone = "0750"))
        EnrollmentRepository.save(Enrollment(classId = cid, studentId = sid))
        // No payment is stored when `paid` is 0.
        if (paid > 0) PaymentRepository.save(Payment(studentId = sid, classId = cid, amount = paid, date = "2025-02-01"))
    }

    @Test
    fun adminAddsAPaymentFromClassToStudent() {
        oneStudentInClass("payS", "payC", 1200.0, 450.0)
        // She also pays for a second class; the class view counts only its own class's payments.
        seed {
            ClassRepository.save(SchoolClass(id = "payD", name = "Class payD", tuition = 850.0))
            EnrollmentRepository.save(Enrollment(classId = "payD", studentId = "payS"))
            PaymentRepository.save(Payment(studentId = "payS", classId = "payD", amount = 200.0, date = "2025-02-02"))
        }
        openFromMenu(TestBackend.ADMIN_EMAIL, R.string.menu_payments, TestBackend.ADMIN_PASSWORD)
        tapInList("Class payC")
        // The class view shows 450 of 1200. The 200 paid for payD is left out.
        waitText("${formatMoney(450.0)} / ${formatMoney(1200.0)}")
        tap("Student payS")
        waitText(s(R.string.payment_add)); tap(s(R.string.payment_add))
        rule.onNodeWithText(s(R.string.payment_amount)).performTextInput("120")
        tap(s(R.string.save))
        // The payment form's note field disappears when the dialog closes after saving.
        waitGone(s(R.string.payment_note))
        // The stored payments sum over both classes: 450 + 200 + 120 = 770.
        assertEquals(770.0, runBlocking { PaymentRepository.getByStudent("payS") }.sumOf { it.amount }, 0.0)
    }

    @Test
    fun legacyMoneyCardMovesEnrollmentAmountsIntoPayments() {
        oneStudentInClass("legS", "legC", 300.0, 0.0)
        // An enrollment document with a `paidAmount` of 80 is written straight to Firestore, with
        // the id classId_studentId, which the legacy card picks up.
        seed { FirebaseFirestore.getInstance().collection("enrollments").document("legC_legS")
            .set(mapOf("classId" to "legC", "studentId" to "legS", "paidAmount" to 80.0)).await() }
        openFromMenu(TestBackend.ADMIN_EMAIL, R.string.menu_payments, TestBackend.ADMIN_PASSWORD)
        waitText(s(R.string.legacy_money_move)); tap(s(R.string.legacy_money_move))
        // The card goes away once nothing is left to move.
        waitGone(s(R.string.legacy_money_move))
        assertEquals(listOf(80.0), runBlocking { PaymentRepository.getByStudent("legS") }.map { it.amount })
    }

    @Test
    fun studentSeesTuitionPaidAndRemainingPerClass() {
        oneStudentInClass("myS", "myC", 300.0, 120.0)
        seed { account("student", "mys@school.test", studentId = "myS") }
        openFromMenu("mys@school.test", R.string.my_payments)
        waitText("Class myC")
        rule.onNodeWithText(s(R.string.payment_partial)).assertExists()
        // Tuition is 300 and 120 is paid, so 180 remains and the class shows as partly paid.
        rule.onNodeWithText(s(R.string.payment_remaining) + ": " + formatMoney(180.0)).assertExists()
    }

    @Test
    fun parentSeesTheSelectedChildsPayments() {
        oneStudentInClass("kidS", "kidC", 200.0, 200.0)
        seed { account("parent", "par@school.test", parentId = "parP") }
        // The child is selected before sign-in, so the child payments screen shows this student.
        PeyvChild.select(Student(id = "kidS", firstName = "Kid"))
        openFromMenu("par@school.test", R.string.menu_child_payments)
        waitText("Class kidC")
        // 200 paid of 200 tuition shows as settled.
        rule.onNodeWithText(s(R.string.payment_settled)).assertExists()
    }

    @Test
    fun payOnlineShowsPaymentsOffWhenTheGatewayIsOff() {
        oneStudentInClass("onS", "onC", 250000.0, 100000.0)
        seed { account("student", "ons@school.test", studentId = "onS") }
        openFromMenu("ons@school.test", R.string.my_payments)
        waitText("Class onC")
        tap(s(R.string.pay_online))
        // The dialog starts from the remaining 150 000 and the student's phone, so it can be sent as is.
        waitText("0750")
        // The second tap hits the dialog's own pay button.
        tap(s(R.string.pay_online))
        waitText(s(R.string.pay_online_off))
    }

    private fun teacherWithTwoStudents(tid: String, cid: String) = seed {
        // The rate is 10 per student. The two enrollments refer to students "<cid>a" and "<cid>b",
        // which have no student records.
        TeacherRepository.save(Teacher(id = tid, name = "Teacher $tid", ratePerStudent = 10.0))
        ClassRepository.save(SchoolClass(id = cid, teacherId = tid, name = "Class $cid"))
        listOf("a", "b").forEach { EnrollmentRepository.save(Enrollment(classId = cid, studentId = "$cid$it")) }
    }

    @Test
    fun adminRecordsATeacherPayout() {
        teacherWithTwoStudents("tpT", "tpC")
        openFromMenu(TestBackend.ADMIN_EMAIL, R.string.menu_teacher_pay, TestBackend.ADMIN_PASSWORD)
        tapInList("Teacher tpT")
        waitText(s(R.string.payout_add)); tap(s(R.string.payout_add))
        rule.onNodeWithText(s(R.string.payment_amount)).performTextInput("5")
        tap(s(R.string.save))
        // Earned 2 × 10, paid 5: 15 remains.
        waitText(formatMoney(15.0))
        // Exactly one payout of 5 is stored for the teacher.
        assertEquals(listOf(5.0), runBlocking { TeacherPayoutRepository.getByTeacher("tpT") }.map { it.amount })
    }

    @Test
    fun teacherSeesOwnEarningsAndPayouts() {
        teacherWithTwoStudents("meT", "meC")
        seed {
            TeacherPayoutRepository.save(TeacherPayout(teacherId = "meT", amount = 7.0, date = "2025-03-01", note = "March"))
            account("teacher", "met@school.test", teacherId = "meT")
        }
        openFromMenu("met@school.test", R.string.menu_earnings)
        // Earned 2 × 10 = 20, and the seeded payout of 7 leaves 13.
        waitText(formatMoney(13.0))
        // The payout's note is shown with its row.
        rule.onNodeWithText("March", substring = true).assertExists()
    }

    @Test
    fun reportComparesOnlyThisClassesPaymentsWithItsTuition() {
        oneStudentInClass("repS", "repC", 200.0, 50.0)
        seed {
            // The other class's 300 paid in full raises the student's total paid to 350.
            ClassRepository.save(SchoolClass(id = "repOther", name = "Other", tuition = 300.0))
            EnrollmentRepository.save(Enrollment(classId = "repOther", studentId = "repS"))
            PaymentRepository.save(Payment(studentId = "repS", classId = "repOther", amount = 300.0))
        }
        openFromMenu(TestBackend.ADMIN_EMAIL, R.string.menu_reports, TestBackend.ADMIN_PASSWORD)
        tapInList("Class repC")
        waitText("Student")
        // Paid 50 of this class's 200 (not the 350 paid over both classes): 150 remains.
        assertEquals(2, rule.onAllNodes(hasText(formatMoney(150.0))).fetchSemanticsNodes().size)
        // The combined 350 must not appear anywhere on the report.
        rule.onNodeWithText(formatMoney(350.0)).assertDoesNotExist()
    }
}
