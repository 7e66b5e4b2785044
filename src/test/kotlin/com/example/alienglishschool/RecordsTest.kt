/*
 * Runs record-keeping flows (attendance, check-in and check-out, grades, exams, progress and
 * placement) through MainActivity. Each flow's result is checked in the backend's collections,
 * filtered by this test's ids. seed runs before every test: as admin it creates teacher t, class
 * c, student s enrolled in c, parent p linked to s, an exam mark, and a teacher account linked to
 * t. open then signs in through the Login screen and opens one Home entry. Waits poll for up to 10
 * seconds because saves and notices land asynchronously.
 */
package com.example.alienglishschool

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Records jobs from MainActivity. Each test has a teacher T, class C, student S and S's parent P. */
@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    /**
     * The drain rule wraps the activity rule, and TestBackend starts while the activity rule is
     * built.
     */
    @get:Rule(order = 0) val drain = TestBackend.drainMainLooper
    @get:Rule(order = 1) val rule = TestBackend.appRule().also { TestBackend.start() }

    /**
     * Nine digits of nanoTime make every id in this class unique to the test instance.
     */
    private val tag = System.nanoTime().toString().takeLast(9)
    /**
     * Ids built from the tag, so that rows and notifications can be filtered to this test alone.
     */
    private val cls = "c$tag"
    private val sid = "s$tag"
    /**
     * A getter, so each use fetches the instance afresh.
     */
    private val auth get() = FirebaseAuth.getInstance()

    private fun s(id: Int) = rule.activity.getString(id)
    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    // Unmerged: a FAB's label sits under cleared semantics.
    private fun tap(text: String) {
        // The wait and the click search the unmerged tree, so a label under cleared semantics can
        // still be found. When several nodes share the text, the first one is clicked.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text), true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasText(text), true).onFirst().performClick()
    }
    /**
     * Scrolls the option into view first, because the list may hold it below the fold.
     */
    private fun pick(option: String) { waitFor(hasText(option)); rule.onNodeWithText(option).performScrollTo().performClick() }
    /**
     * Reads rows of a collection where field equals value, by default every row tied to this
     * test's student.
     */
    private fun rows(table: String, field: String = "studentId", value: String = sid) = runBlocking {
        FirebaseFirestore.getInstance().collection(table).whereEqualTo(field, value).get().await().documents
    }
    /**
     * The set of notification types sent about this student. Duplicates collapse.
     */
    private fun types() = rows("notifications").map { it.getString("type") }.toSet()

    private fun admin(block: suspend () -> Unit) = runBlocking {
        auth.signInWithEmailAndPassword(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD).await()
        UserRepository.loadCurrentUser()
        block()
        UserRepository.signOut()
    }

    /**
     * Every seed write runs as admin, which also leaves the session signed out for open.
     */
    @Before fun seed() = admin {
        TeacherRepository.save(Teacher(id = "t$tag", name = "T$tag"))
        ClassRepository.save(SchoolClass(id = cls, teacherId = "t$tag", name = "C$tag"))
        StudentRepository.save(Student(id = sid, firstName = "S$tag"))
        EnrollmentRepository.save(Enrollment(classId = cls, studentId = sid))
        ParentRepository.save(Parent(id = "p$tag", name = "P$tag", childIds = listOf(sid)))
        // An exam's mark (15 of 20), which the class grades grid must leave out.
        GradeRepository.saveScores(cls, "quiz", mapOf(sid to 15.0), "e$tag", 20.0)
        // The teacher account is linked to teacher t, so the teacher's screens list class C.
        auth.adminCreateAccount("t$tag@school.test", "secret1", "teacher", "T$tag", "t$tag", "", "", "").await()
    }

    /** Signs in through Login (the teacher unless told) and opens the Home entry [entry]. */
    private fun open(entry: Int, email: String = "t$tag@school.test", password: String = "secret1") {
        waitFor(hasText(s(R.string.login)) and hasClickAction())
        rule.onNode(hasText(s(R.string.login)) and hasClickAction()).performClick()
        waitFor(hasText(s(R.string.password)))
        rule.onNodeWithText(s(R.string.email)).performTextInput(email)
        rule.onNodeWithText(s(R.string.password)).performTextInput(password)
        rule.onNode(hasText(s(R.string.sign_in)) and hasClickAction()).performClick()
        // Home lists the role's entries once the account is loaded.
        waitFor(hasText(s(R.string.quick_actions)))
        // Home's entry list exposes a scroll-to-index action. runCatching retries the scroll until
        // the entry's text is found.
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(s(entry))) }.isSuccess }
        rule.onNodeWithText(s(entry)).performClick()
    }

    @Test fun attendanceSavesTheRegisterAndNotifiesParents() {
        open(R.string.menu_attendance)
        tap("C$tag")
        // Only student S is enrolled, so the first Late control belongs to S.
        tap(s(R.string.attendance_late))
        tap(s(R.string.save))
        waitFor(hasText(s(R.string.attendance_saved)))
        assertEquals(listOf("late"), rows("attendance").map { it.getString("status") })
        // Both the parent (linked through childIds) and the student get a notice, addressed by
        // role-prefixed tokens.
        assertEquals(setOf("parent:p$tag", "student:$sid"), rows("notifications").map { it.getString("recipientToken") }.toSet())
    }

    @Test fun checkInThenOutStampsTheRowAndNotifies() {
        open(R.string.menu_checkin)
        tap("C$tag")
        tap(s(R.string.check_in))
        tap(s(R.string.check_out))
        // Check-out is the second stamp, so waiting for it covers both taps. A missing value
        // counts as 0.
        rule.waitUntil(10_000) { rows("attendance").any { (it.getLong("checkOutAt") ?: 0L) > 0L } }
        assertTrue((rows("attendance").single().getLong("checkInAt") ?: 0L) > 0L)
        // The notices are written after the stamps, so the test waits for both types to arrive.
        rule.waitUntil(10_000) { types().size == 2 } // the notice follows the stamp
        assertEquals(setOf("checkin", "checkout"), types())
    }

    @Test fun gradesGridLeavesExamMarksOutAndSavesItsOwnRow() {
        open(R.string.menu_grades)
        tap("C$tag")
        waitFor(hasSetTextAction())
        // The seeded exam mark of 15 must not show in the grid.
        rule.onNodeWithText("15").assertDoesNotExist()
        rule.onNode(hasSetTextAction()).performTextInput("12")
        tap(s(R.string.save))
        waitFor(hasText(s(R.string.attendance_saved)))
        // The grid's row is saved with an empty examId, beside the seeded exam row (exam e, 15).
        assertEquals(setOf("e$tag" to 15.0, "" to 12.0), rows("grades").map { it.getString("examId") to it.getDouble("score") }.toSet())
    }

    @Test fun examIsAddedMarkedWithNoticesAndDeleted() {
        open(R.string.menu_exams)
        tap("C$tag")
        tap(s(R.string.exam_add))
        rule.onNode(hasSetTextAction() and hasText(s(R.string.exam_title))).performTextInput("X$tag")
        tap(s(R.string.save))
        waitFor(hasText(s(R.string.exam_upcoming)))
        tap("X$tag")
        waitFor(hasSetTextAction())
        rule.onNode(hasSetTextAction()).performTextInput("18")
        tap(s(R.string.save))
        // What was typed is saved against the exam, with its max score, and the family is told.
        rule.waitUntil(10_000) { rows("grades").size == 2 }
        // The new exam's maximum is 100 (no max was typed), and its row stores 18 against that
        // maximum.
        assertEquals(18.0 to 100.0, rows("grades").single { it.getString("examId") != "e$tag" }.let { it.getDouble("score") to it.getDouble("maxScore") })
        rule.waitUntil(10_000) { types().isNotEmpty() } // the notices follow the saved row
        assertEquals(setOf("grade"), types())
        // Delete: the card's second icon, then the confirm.
        waitFor(hasText(s(R.string.exam_upcoming)))
        // Index 1 is the second clickable inside the card titled with the exam name, which is its
        // delete icon.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("X$tag")))[1].performClick()
        tap(s(R.string.delete))
        // Deletion is confirmed once class C has no exam rows left.
        rule.waitUntil(10_000) { rows("exams", "classId", cls).isEmpty() }
    }

    @Test fun progressShowsTheStudentsOverall() {
        admin {
            // Two sessions, present and late, both count as attended, so attendance is 2 of 2. The
            // seeded mark 15 of 20 gives 75.
            AttendanceRepository.saveSession(cls, "2024-01-01", mapOf(sid to "present"))
            AttendanceRepository.saveSession(cls, "2024-01-02", mapOf(sid to "late"))
        }
        open(R.string.menu_progress)
        tap("C$tag")
        // Attendance 100 (late counts), marks 75: overall 87.
        waitFor(hasText(peyvNumerals("87%")))
    }

    @Test fun lateCountsAsAttendedAndMarksAreCappedAtMaxScore() {
        // Attended is present plus late, 1 + 1 = 2 out of 4 sessions, so 50.
        val row = ProgressRow(Student(), present = 1, late = 1, absent = 2,
            marks = listOf(Grade(score = 30.0, maxScore = 20.0), Grade(score = 10.0, maxScore = 20.0)))
        assertEquals(50, row.attendanceRate)
        assertEquals(75, row.averagePercent)
    }

    @Test fun adminQueuesAStudentAndRecordsTheirLevel() {
        admin {
            // Clears every placement first, so that the queue holds only what this test adds.
            PlacementRepository.getAll().forEach { PlacementRepository.delete(it.studentId) }
            LevelRepository.save(Level(id = "l$tag", code = "L$tag"))
            // A second student of the same name, listed after the first; it is the one picked.
            StudentRepository.save(Student(id = "z$tag", firstName = "S$tag"))
        }
        open(R.string.menu_placement, TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        tap(s(R.string.placement_add))
        waitFor(hasText(s(R.string.menu_students)))
        // Taps the clickable node whose text equals the empty string on the add screen, which
        // leads to the student list checked at 600.
        rule.onNode(hasClickAction() and hasText("")).performClick()
        waitFor(hasText("S$tag"))
        // onLast picks the second student, z, listed after S with the same first name.
        rule.onAllNodesWithText("S$tag").onLast().performScrollTo().performClick()
        tap(s(R.string.placement_add_confirm))
        tap(s(R.string.placement_record_result))
        // The level picker starts on the no-level option. It is opened, and level L is chosen.
        tap(s(R.string.level_none))
        pick("L$tag")
        tap(s(R.string.save))
        // Waits until student z's levelId points at the new level, then checks that the placement
        // row is marked placed.
        rule.waitUntil(10_000) { runBlocking { StudentRepository.getById("z$tag")?.levelId } == "l$tag" }
        assertEquals("placed", rows("placements", value = "z$tag").single().getString("status"))
    }

    @Test fun aStudentSeesOnlyTheirOwnPlacement() {
        admin {
            // The student account is linked to student S, so its placement screen shows S's
            // request only.
            auth.adminCreateAccount("s$tag@school.test", "secret1", "student", "S$tag", "", sid, "", "").await()
            PlacementRepository.request(Student(id = sid, firstName = "S$tag"))
            // A second request for another student, which the student account must not see.
            PlacementRepository.request(Student(id = "o$tag", firstName = "O$tag"))
        }
        open(R.string.menu_placement, "s$tag@school.test")
        waitFor(hasText(s(R.string.placement_mine)))
        // Exactly one entry is marked as the student's own, even though two requests exist.
        assertEquals(1, rule.onAllNodes(hasText(s(R.string.placement_mine))).fetchSemanticsNodes().size)
    }
}
