/*
 * Drives the class screens end to end through the running activity under Robolectric, then reads
 * the repositories directly to confirm that each UI action reached the backend. Before every test,
 * seed signs in as admin, writes a fixed term, teacher, two classes and a student, removes any
 * leftover enrollment, creates a teacher account if one is missing, and signs out. Each test then
 * signs in through the UI and reaches its screen from a Home tile or from the Classes tab. Because
 * screens load asynchronously, the matcher helpers wait up to ten seconds for a node before acting
 * on it.
 */
package com.example.alienglishschool

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import com.example.alienglishschool.supa.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Locale

/** The class screens, each job run from MainActivity on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // lays the screens out as on a device; the row look-ups rely on it
class ClassScreensTest {
    /**
     * Order 0 makes this the outer rule, so it wraps the activity rule's setup and teardown.
     */
    @get:Rule(order = 0)
    val drain = TestBackend.drainMainLooper
    /**
     * The backend is started while the rule is built, so it is already running before the activity
     * launches and before seed runs.
     */
    @get:Rule(order = 1)
    val rule = TestBackend.appRule().also { TestBackend.start() }

    /**
     * The calendar test expects this class in the day's list; that depends on these days and on
     * the term seeded with dates from 2000 to 2999.
     */
    private val cls = SchoolClass(
        id = "cjC", termId = "cjTerm", teacherId = "cjT1", name = "Alpha class", days = ClassRepository.WEEK_DAYS,
        startTime = "08:00", endTime = "09:00", room = "R9", tuition = 500.0, language = "ckb",
    )
    private val student = Student(id = "cjS", firstName = "Sina", lastName = "Karimi")

    /**
     * Resolves through the activity, so matchers compare against the same localized text the
     * screens show.
     */
    private fun s(id: Int) = rule.activity.getString(id)
    /**
     * waitUntil throws a timeout if no node matches within 10 seconds, so a missing screen fails
     * the test here and not at a later click.
     */
    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Used after dialogs close and rows are deleted, to wait until the node is fully removed.
     */
    private fun gone(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isEmpty() }
    /**
     * onNode requires exactly one match, so every matcher passed here must pick out a single node.
     */
    private fun click(m: SemanticsMatcher) { waitFor(m); rule.onNode(m).performClick() }
    private fun clickText(id: Int) = click(hasText(s(id)) and hasClickAction())
    /** PeyvScreenWithFab's button: its label shows only in the unmerged tree. */
    private fun fab(id: Int) {
        // The true argument searches the unmerged tree, and onFirst tolerates the label appearing
        // on more than one node.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(s(id)), true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasText(s(id)), true).onFirst().performClick()
    }
    /** One of Home's quick-action tiles (the role's menu entries). */
    private fun tile(id: Int) = click(hasText(s(id)) and hasClickAction() and hasAnyAncestor(hasScrollAction()))
    /**
     * Narrows a matcher to nodes inside an open dialog, so Save or Delete inside the dialog is
     * picked rather than a same-labelled node behind it.
     */
    private fun dialog(m: SemanticsMatcher) = m and hasAnyAncestor(isDialog())
    /**
     * Finds an editable field by its label, waits for it, and types the text into it.
     */
    private fun field(label: Int, text: String) =
        (hasSetTextAction() and hasText(s(label))).let { waitFor(it); rule.onNode(it).performTextInput(text) }
    /**
     * Runs a suspend repository call by blocking the test thread until it returns.
     */
    private fun <T> data(block: suspend () -> T) = runBlocking { block() }

    @Before
    fun seed() = data {
        UserRepository.signOut()
        FirebaseAuth.getInstance().signInWithEmailAndPassword(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD).await()
        UserRepository.loadCurrentUser()
        TermRepository.save(Term(id = "cjTerm", name = "Spring 1403", startDate = "2000-01-01", endDate = "2999-12-31"))
        TeacherRepository.save(Teacher(id = "cjT1", name = "Tara"))
        ClassRepository.save(cls)
        ClassRepository.save(SchoolClass(id = "cjOther", teacherId = "cjT2", name = "Other class", language = "ckb"))
        StudentRepository.save(student)
        // The enrollment id comes from idFor(class, student), so this removes any enrollment an
        // earlier test left and each test starts with the student unenrolled.
        EnrollmentRepository.delete(EnrollmentRepository.idFor(cls.id, student.id))
        // Creating the account fails once it already exists; the failure is ignored so that seed
        // can be repeated.
        runCatching {
            // Links the account to teacher id cjT1, which owns cls but not the cjT2 class, for the
            // My Classes test.
            FirebaseAuth.getInstance().adminCreateAccount("tara@school.test", "tara123", "teacher", "Tara", "cjT1", "", "", "").await()
        }
        // Signing out and waiting for the login button leaves every test starting on the login
        // screen.
        UserRepository.signOut()
        waitFor(hasText(s(R.string.login)) and hasClickAction())
    }

    private fun signIn(email: String = TestBackend.ADMIN_EMAIL, password: String = TestBackend.ADMIN_PASSWORD) {
        clickText(R.string.login)
        // The email and password fields are only typed into once the password label has appeared.
        waitFor(hasText(s(R.string.password)))
        field(R.string.email, email)
        field(R.string.password, password)
        clickText(R.string.sign_in)
        // The quick-actions header confirms that Home has loaded after sign-in.
        waitFor(hasText(s(R.string.quick_actions)))
    }

    /** Home's Classes tab, then the class row's action described by [description] (or the row itself). */
    private fun openFromClassesTab(description: Int? = null) {
        signIn()
        click(hasContentDescription(s(R.string.tab_classes)) and hasClickAction())
        // With no description, the target is the clickable row itself; otherwise it is the icon
        // with that content description inside the row showing the class name.
        val target = if (description == null) hasText(cls.name) and hasClickAction()
        else hasContentDescription(s(description)) and hasAnyAncestor(hasText(cls.name))
        waitFor(target)
        // Scrolls the single scrollable container until the target is on screen before clicking
        // it.
        rule.onNode(hasScrollAction()).performScrollToNode(target)
        rule.onNode(target).performClick()
    }

    /**
     * Renames the class through the edit dialog, checks the stored copy, then deletes it through
     * the confirm dialog.
     */
    @Test
    fun classesEditSavesACopyAndDeleteRemoves() {
        signIn()
        tile(R.string.menu_classes)
        waitFor(hasText("Spring 1403"))
        // The edit icon is matched by its literal content-description string, not by a string
        // resource.
        click(hasContentDescription("ویرایش") and hasAnyAncestor(hasText(cls.name)))
        rule.onNode(dialog(hasSetTextAction() and hasText(cls.name))).performTextReplacement("Alpha B")
        click(dialog(hasText(s(R.string.save))))
        gone(isDialog())
        val saved = data { ClassRepository.getById(cls.id) }!!
        // All other fields must come back unchanged; teacherName is expected to be filled from the
        // seeded teacher record.
        assertEquals(cls.copy(name = "Alpha B", teacherName = "Tara"), saved)
        click(hasContentDescription("حذف") and hasAnyAncestor(hasText("Alpha B")))
        click(dialog(hasText(s(R.string.delete))))
        gone(hasText("Alpha B"))
        assertEquals(null, data { ClassRepository.getById(cls.id) })
    }

    @Test
    fun classStudentsEnrollAndUnenroll() {
        openFromClassesTab()
        click(hasContentDescription(s(R.string.enrollment_add)))
        field(R.string.search_students_placeholder, "Sina")
        click(dialog(hasText(student.fullName)))
        gone(isDialog())
        waitFor(hasText(student.fullName))
        assertTrue(data { EnrollmentRepository.isEnrolled(cls.id, student.id) })
        // The student's row holds the only delete icon on this screen, so the matcher stays
        // unique.
        click(hasContentDescription("حذف"))
        waitFor(hasText(s(R.string.no_enrollments)))
        assertFalse(data { EnrollmentRepository.isEnrolled(cls.id, student.id) })
    }

    /**
     * The student is enrolled straight through the repository while the picker is open; picking
     * them again must show the already-enrolled message and leave exactly one enrollment.
     */
    @Test
    fun enrollingTwiceIsRefused() {
        openFromClassesTab()
        click(hasContentDescription(s(R.string.enrollment_add)))
        field(R.string.search_students_placeholder, "Sina")
        waitFor(dialog(hasText(student.fullName)))
        // Another device enrolls the student while the picker is open.
        data { EnrollmentRepository.save(Enrollment(classId = cls.id, studentId = student.id)) }
        click(dialog(hasText(student.fullName)))
        waitFor(hasText(s(R.string.already_enrolled)))
        assertEquals(1, data { EnrollmentRepository.getByClass(cls.id) }.size)
    }

    @Test
    fun classBoardPostsAndDeletes() {
        openFromClassesTab(R.string.class_board)
        fab(R.string.class_board_post)
        field(R.string.class_board_field_title, "Exam moved")
        field(R.string.class_board_field_body, "To Monday")
        click(dialog(hasText(s(R.string.class_board_post))))
        gone(isDialog())
        waitFor(hasText("To Monday"))
        assertEquals(listOf("Exam moved"), data { AnnouncementRepository.forClass(cls.id) }.map { it.title })
        // A long press on the post opens its delete dialog.
        rule.onNode(hasText("To Monday")).performTouchInput { longClick() }
        click(dialog(hasText(s(R.string.delete))))
        gone(hasText("To Monday"))
        assertTrue(data { AnnouncementRepository.forClass(cls.id) }.isEmpty())
    }

    @Test
    fun classFilesUploadListAndOpen() {
        val file = File.createTempFile("notes", ".txt").apply { writeText("hello") }
        openFromClassesTab(R.string.documents_title)
        clickText(R.string.upload_file)
        val activity = shadowOf(rule.activity)
        // The upload button starts an activity for result; the shadow records it, and the test
        // waits up to 5 seconds for it.
        rule.waitUntil(5_000) { activity.peekNextStartedActivityForResult() != null }
        // Feeds the picker's result back as a file Uri, which triggers the upload.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        click(hasText(file.name) and hasClickAction())
        val doc = data { DocumentRepository.getByClass(cls.id) }.single()
        assertEquals(file.name, doc.name)
        // Tapping the listed file is expected to start an ACTION_VIEW intent carrying the stored
        // URL.
        val opened = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(doc.url, opened.dataString)
        // The stored URL must be readable with a plain HTTP request.
        assertEquals("hello", java.net.URL(doc.url).readText())
    }

    @Test
    fun classLessonsAddLessonAndNote() {
        openFromClassesTab(R.string.lessons_title)
        clickText(R.string.lesson_add)
        field(R.string.lesson_title_label, "Verbs")
        click(dialog(hasText(s(R.string.save))))
        gone(isDialog())
        click(hasText("Verbs") and hasClickAction())
        clickText(R.string.content_add)
        field(R.string.content_body, "Learn ten verbs")
        click(dialog(hasText(s(R.string.save))))
        gone(isDialog())
        waitFor(hasText("Learn ten verbs"))
        // single fails if no lesson, or more than one lesson, has this title.
        val lesson = data { LessonRepository.getByClass(cls.id, true) }.single { it.title == "Verbs" }
        assertEquals(listOf("Learn ten verbs"), data { LessonRepository.items(cls.id, lesson.id) }.map { it.body })
    }

    /**
     * Signs in as the seeded teacher account, which is linked to cjT1 only.
     */
    @Test
    fun myClassesShowsOnlyTheTeachersOwnAndOpensTheRoster() {
        signIn("tara@school.test", "tara123")
        tile(R.string.menu_my_classes)
        waitFor(hasText(cls.name))
        rule.onNode(hasText("Other class")).assertDoesNotExist()
        click(hasText(cls.name) and hasClickAction())
        // Matches by substring because the count label includes more text than the resource
        // string.
        waitFor(hasText(s(R.string.students_count), substring = true))
    }

    @Test
    fun calendarListsTodaysClassAndOpensItsLessons() {
        signIn()
        tile(R.string.menu_calendar)
        waitFor(hasText(cls.name))
        click(hasText(cls.name) and hasClickAction())
        waitFor(hasText(s(R.string.lesson_add)))
        // Stored dates keep ASCII digits under a Persian locale.
        val before = Locale.getDefault()
        Locale.setDefault(Locale("fa"))
        // Jalali 1403-01-01 must format as 2024-03-20 with ASCII digits even under the fa locale.
        try { assertEquals("2024-03-20", JalaliCalendar.formatStored(1403, 1, 1)) } finally { Locale.setDefault(before) }
    }

    @Test
    fun levelsSeedTheSixCefrLevelsAndAddOne() {
        signIn()
        // With every level deleted, opening the screen is expected to seed the six levels A1
        // through C2.
        data { LevelRepository.getAll().forEach { LevelRepository.delete(it.id) } }
        tile(R.string.menu_levels)
        waitFor(hasText("A1", substring = true))
        fab(R.string.level_add)
        field(R.string.level_code, "D1")
        field(R.string.level_name_ckb, "Doktor")
        click(dialog(hasText(s(R.string.save))))
        gone(isDialog())
        // The new D1 is expected after the six seeded codes, in that order.
        assertEquals(listOf("A1", "A2", "B1", "B2", "C1", "C2", "D1"), data { LevelRepository.getAll() }.map { it.code })
    }

    @Test
    fun levelsMarkOnlyTheActiveLevelsActive() {
        signIn()
        data {
            LevelRepository.getAll().forEach { LevelRepository.delete(it.id) }
            LevelRepository.save(Level(id = "cjL1", code = "L1", nameCkb = "One", order = 1))
            LevelRepository.save(Level(id = "cjL2", code = "L2", nameCkb = "Two", order = 2, isActive = false))
        }
        tile(R.string.menu_levels)
        val activeChip = hasText(s(R.string.level_active))
        waitFor(hasText("One") and activeChip)
        // Scrolling to the inactive row makes sure it is composed, so the following check does not
        // pass just because the row is off screen.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Two"))
        rule.onNode(hasText("Two") and activeChip).assertDoesNotExist()
    }

    /**
     * Saves one active term first; adding a new active term must leave only the new one active.
     */
    @Test
    fun termsAddAnActiveTermAndClearTheOtherActiveOne() {
        signIn()
        data { TermRepository.save(Term(id = "cjOld", name = "Winter", isActive = true)) }
        tile(R.string.menu_terms)
        waitFor(hasText("Winter"))
        // The add button on this screen carries the student_add content description.
        click(hasContentDescription(s(R.string.student_add)))
        click(dialog(hasText(s(R.string.select)) and hasClickAction()))
        click(hasText(s(R.string.season_summer)) and hasClickAction())
        // Flips the dialog's only toggleable control, which marks the new term active.
        rule.onNode(dialog(isToggleable())).performClick()
        click(dialog(hasText(s(R.string.save))))
        gone(isDialog())
        val active = data { TermRepository.getAll() }.filter { it.isActive }
        // The new term takes the chosen season's name, and no other term remains active.
        assertEquals(listOf(s(R.string.season_summer)), active.map { it.name })
    }
}
