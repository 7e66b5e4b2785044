/*
 * Drives MainActivity through learner screens and some staff screens, end to end. Each test seeds
 * records through the repositories while signed in as the admin through the API, then signs in
 * through the UI and taps its way in through the navigation menu. It checks what the screen shows
 * and, after an action, reads the repositories back. The `tag` suffix goes on every seeded name,
 * id and email, so records left in the shared backend by other tests never match a lookup. Seeding
 * has to finish before the UI signs in, because `seed` ends by signing out. The small helpers
 * build on each other: `waitFor` polls the semantics tree, `inList` and `scrollTo` reach items of
 * lazy lists, `tap` uses both, and `open`/`pick` go through the menu.
 */
package com.example.alienglishschool

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.os.LocaleListCompat
import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.FirebaseStorage
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The learner and own views, driven from MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LearnerViewsTest {
    /**
     * Order 0 makes this the outer rule: it starts before the activity rule at order 1 and ends
     * after it.
     */
    @get:Rule(order = 0)
    val drain = TestBackend.drainMainLooper
    /**
     * `start()` runs while the field is initialised, so the backend is up before the rule launches
     * the activity.
     */
    @get:Rule(order = 1)
    val rule = TestBackend.appRule().also { TestBackend.start() }

    /**
     * These are the last seven digits of the nanosecond clock; a clock ending ...1234567 gives the
     * tag "1234567" and a student email starting "s1234567".
     */
    private val tag = System.nanoTime().toString().takeLast(7)
    /**
     * This is a getter, so each use asks `getInstance()` again rather than keeping one instance in
     * a field.
     */
    private val auth get() = FirebaseAuth.getInstance()
    private val email = "s$tag@school.test"

    /**
     * Strings come from the running activity, so matchers follow the app's current locale; the
     * side test switches that locale.
     */
    private fun s(id: Int) = rule.activity.getString(id)
    /**
     * The match is a substring match. `waitUntil` throws once its 10 s timeout passes, which fails
     * the test.
     */
    private fun waitText(t: String) = waitFor(hasText(t, substring = true))
    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the screen's lazy list to the text; false when the list has no such item. */
    private fun inList(t: String) = runCatching {
        // `onNode` fails when zero or several nodes can scroll to a child, and
        // `performScrollToNode` fails when no child matches. `runCatching` turns both failures
        // into false.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(t, substring = true))
    }.isSuccess
    /**
     * The item is retried until it appears, because the list may still be loading from the
     * backend.
     */
    private fun scrollTo(t: String) = rule.waitUntil(10_000) { inList(t) }

    /** Waits for the exact text, scrolls it into view and taps it. */
    private fun tap(t: String, inList: Boolean = false) {
        if (inList) scrollTo(t)
        // This is an exact match, unlike `waitText`. `onNodeWithText` below also needs exactly one
        // such node.
        waitFor(hasText(t))
        // The scroll is best effort: a node outside any scrollable container makes
        // `performScrollTo` throw, and that failure is ignored.
        rule.onNodeWithText(t).apply { runCatching { performScrollTo() } }.performClick()
        // Waiting for idle lets the click's recomposition and navigation settle before the next
        // lookup.
        rule.waitForIdle()
    }

    /** Runs [block] in the current session (no sign-in). */
    private fun <T> now(block: suspend () -> T): T = runBlocking { block() }

    /** Runs [block] as the admin signed in through the API, then signs out; only before the UI signs in. */
    private fun <T> seed(block: suspend () -> T): T = now {
        // `await` rethrows a failed sign-in, so a bad admin login fails the test here.
        auth.signInWithEmailAndPassword(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD).await()
        // Loading the user record fills the session that the repositories consult for the admin's
        // rights.
        UserRepository.loadCurrentUser()
        // `finally` signs out even when the block throws, so the UI's own sign-in starts from the
        // signed-out state.
        try { block() } finally { UserRepository.signOut() }
    }

    @Before
    fun signedOut() {
        // Each test starts signed out with no cached settings. Without this, a session or settings
        // from an earlier test would carry over.
        UserRepository.signOut()
        SettingsRepository.clear()
        // The clickable login button is the sign that the signed-out start screen is showing.
        waitFor(hasText(s(R.string.login)) and hasClickAction())
    }

    /** A student account enrolled in a Saturday class "Class <tag>". */
    private fun student(levelOrder: Int = 0): Student = seed {
        // No id is passed; the record is found again by its tagged first name, and `single` throws
        // if none or several match.
        StudentRepository.save(Student(firstName = "Sara$tag", levelOrder = levelOrder))
        val st = StudentRepository.getAll().single { it.firstName == "Sara$tag" }
        // The class meets only on "sat", which the schedule test expects to see as the Saturday
        // heading.
        ClassRepository.save(SchoolClass(id = "c$tag", name = "Class $tag", days = listOf("sat"), startTime = "09:00", endTime = "10:00"))
        EnrollmentRepository.save(Enrollment(classId = "c$tag", studentId = st.id))
        // This creates the login that `signIn` uses by default: this test's email, password
        // "secret1", role student, linked to the new record's id.
        auth.adminCreateAccount(email, "secret1", ROLE_STUDENT, st.fullName, "", st.id, "", "ckb").await()
        st
    }

    /**
     * The code is "K" plus the tag. The verification test addresses the record as
     * studentId_K<tag>, the id format that the admin test asserts.
     */
    private fun cert(st: Student, revoked: Boolean = false) = seed {
        CertificateRepository.save(Certificate(code = "K$tag", studentId = st.id, studentName = st.fullName,
            courseName = "English $tag", issuedAt = System.currentTimeMillis(), revoked = revoked))
    }

    private fun signIn(user: String = email, password: String = "secret1") {
        rule.onNode(hasText(s(R.string.login)) and hasClickAction()).performClick()
        waitText(s(R.string.password))
        rule.onNodeWithText(s(R.string.email)).performTextInput(user)
        rule.onNodeWithText(s(R.string.password)).performTextInput(password)
        rule.onNode(hasText(s(R.string.sign_in)) and hasClickAction()).performClick()
        // The menu button's content description appears only once the signed-in home screen is up.
        waitFor(hasContentDescription(s(R.string.nav_menu)))
        // Later `now { }` calls run as this session, so the test also waits until the session
        // holds the signed-in user.
        rule.waitUntil(10_000) { PeyvSession.current != null }
    }

    private fun signInAdmin() = signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)

    /** Opens a menu entry; the account's name opens the profile. */
    private fun open(entry: String) {
        // This opens the navigation menu before `pick` looks for the entry.
        rule.onNodeWithContentDescription(s(R.string.nav_menu)).performClick()
        rule.waitForIdle()
        pick(entry)
    }

    /** Taps an entry of the open menu. */
    private fun pick(entry: String) {
        // An entry counts as found either when the menu's lazy list scrolls to it or when it is
        // already in the tree.
        rule.waitUntil(10_000) { inList(entry) || rule.onAllNodes(hasText(entry)).fetchSemanticsNodes().isNotEmpty() }
        tap(entry)
    }

    /** The floating button: its label sits under cleared semantics. */
    private fun fab(label: String) {
        // The search runs on the unmerged tree because the label is not visible in the merged tree
        // under cleared semantics; the click lands at the label's position, on the button.
        rule.onNode(hasText(label), useUnmergedTree = true).performClick()
        rule.waitForIdle()
    }

    @Test
    fun scheduleShowsTheEnrolledClassUnderItsDay() {
        // This test and the ones after it seed through `student()` and `cert()` before `signIn()`,
        // because both helpers sign out when done.
        student()
        signIn()
        open(s(R.string.menu_my_schedule))
        waitText("Class $tag")
        // The class's only day is Saturday, so the day heading must be present.
        rule.onNodeWithText(s(R.string.day_sat)).assertExists()
    }

    @Test
    fun gradesShowPerClassWithTheAverage() {
        val st = student()
        seed {
            GradeRepository.saveScores("c$tag", "quiz", mapOf(st.id to 16.0))
            GradeRepository.saveScores("c$tag", "final", mapOf(st.id to 19.0))
        }
        signIn()
        open(s(R.string.menu_my_grades))
        // The two scores average to 17.5: (16 + 19) / 2.
        waitText("17.5")
        rule.onNodeWithText(s(R.string.grade_final)).assertExists()
    }

    @Test
    fun attendanceCountsLateAsAttended() {
        val st = student()
        seed {
            AttendanceRepository.saveSession("c$tag", "2025-01-04", mapOf(st.id to "late"))
            AttendanceRepository.saveSession("c$tag", "2025-01-11", mapOf(st.id to "absent"))
        }
        signIn()
        open(s(R.string.menu_my_attendance))
        // One late and one absent: late counts as attended, so 1 of 2 sessions gives 50%.
        waitText("50%")
        // `scrollTo` fails after 10 s unless the history heading is an item of the list.
        scrollTo(s(R.string.attendance_history))
    }

    @Test
    fun myCertificatesOpenTheCertificateAndTheStudentCard() {
        val st = student()
        cert(st)
        signIn()
        open(s(R.string.menu_my_certificates))
        tap("English $tag")
        waitText(s(R.string.cert_heading))
        rule.onNodeWithText(s(R.string.cert_revoke)).assertDoesNotExist() // managing is the office's
        // OK closes the certificate dialog so the card button behind it can be tapped.
        tap(s(R.string.ok))
        tap(s(R.string.card_show))
        // The card code is read as the signed-in student. `!!` fails the test if the student has
        // no code.
        waitText(now { CertificateRepository.studentCardCode(st.id) }!!)
    }

    @Test
    fun adminIssuesRevokesAndDeletesACertificate() {
        val st = student()
        signInAdmin()
        open(s(R.string.menu_certificates))
        // The FAB opens the issue form. The student field opens a picker, where the seeded
        // student's name is chosen.
        fab(s(R.string.cert_issue))
        tap(s(R.string.cert_student))
        tap(st.fullName)
        rule.onNodeWithText(s(R.string.cert_course)).performTextInput("English $tag")
        tap(s(R.string.save))
        // The new certificate opens; it is stored as studentId_code.
        waitText(s(R.string.cert_heading))
        // `single` proves that exactly one certificate was stored for this student.
        val saved = now { CertificateRepository.getOf(st.id) }.single()
        assertEquals("${st.id}_${saved.code}", saved.id)
        tap(s(R.string.cert_revoke))
        waitText(s(R.string.cert_revoked))
        // Revoking must reach the backend, not just change the screen.
        assertTrue(now { CertificateRepository.getOf(st.id) }.single().revoked)
        // Tapping the course name in the list reopens the certificate, where delete and its
        // confirmation are offered.
        tap("English $tag")
        tap(s(R.string.delete))
        tap(s(R.string.delete_confirm_short))
        // The deletion is polled because it completes after the confirm tap returns.
        rule.waitUntil(10_000) { now { CertificateRepository.getOf(st.id) }.isEmpty() }
    }

    @Test
    fun studentCardTabIsReachable() {
        val st = student()
        signInAdmin()
        open(s(R.string.menu_certificates))
        tap(s(R.string.cert_cards))
        // The card list is lazy, so the student's row is scrolled into view first.
        tap(st.fullName, inList = true)
        waitText(now { CertificateRepository.studentCardCode(st.id) }!!)
    }

    @Test
    fun verificationTellsValidRevokedAndUnknownApart() {
        val st = student()
        cert(st, revoked = true)
        signInAdmin()
        open(s(R.string.menu_certificates))
        tap("English $tag")
        tap(s(R.string.verify_title))
        waitText(s(R.string.verify_revoked)) // a revoked certificate fails verification
        // The certificate is un-revoked straight in the repository. Confirming again must then
        // query afresh and report it valid.
        now { CertificateRepository.setRevoked("${st.id}_K$tag", false) }
        tap(s(R.string.verify_confirm))
        waitText(s(R.string.verify_valid))
        // "NO" plus the tag matches no stored code, so the result must be invalid.
        rule.onNodeWithText(s(R.string.verify_code)).apply { performTextClearance(); performTextInput("NO$tag") }
        tap(s(R.string.verify_confirm))
        waitText(s(R.string.verify_invalid))
    }

    @Test
    fun practiceShowsWhatFitsTheLearnersLevelAndClass() {
        student(levelOrder = 2)
        seed {
            listOf(
                PracticeItem(title = "base$tag"), PracticeItem(title = "low$tag", levelOrder = 1),
                PracticeItem(title = "high$tag", levelOrder = 3), PracticeItem(title = "mine$tag", levelOrder = 2, classId = "c$tag"),
                PracticeItem(title = "other$tag", classId = "x$tag"), PracticeItem(title = "draft$tag", isPublished = false),
            ).forEach { PracticeRepository.save(it) }
        }
        signIn()
        open(s(R.string.menu_practice))
        // Waiting for "mine" first ensures the list has loaded, so the false results below cannot
        // come from a list that is still empty.
        scrollTo("mine$tag")
        // The learner is at level 2 in class c<tag>. Items with no level, or with level 1, show.
        // Level 3, another class's item and an unpublished item stay hidden.
        assertEquals(listOf(true, true, false, false, false), listOf("base", "low", "high", "other", "draft").map { inList("$it$tag") })
    }

    @Test
    fun staffUploadAndDeletePracticeWithItsFile() {
        // A small file in the cache dir serves as the picked media.
        val file = File(rule.activity.cacheDir, "u$tag.mp3").apply { writeText("audio") }
        val items = mutableStateOf(emptyList<PracticeItem>())
        seed {
            // The upload runs as the admin with fresh state holders. Only `items` is read
            // afterwards, and it receives the saved item with its storage URL.
            uploadPracticeMedia(PracticeItem(title = "up$tag"), file.name, Uri.fromFile(file), "failed", 5, mutableStateOf(null),
                mutableStateOf(false), mutableStateOf(null), "", mutableStateOf(false), mutableStateOf(null), mutableStateOf(emptyList()), items)
        }
        val url = items.value.single { it.title == "up$tag" }.url
        signInAdmin()
        open(s(R.string.menu_practice))
        scrollTo("up$tag")
        // The delete icon is picked by its parent holding the item's title, so another row's icon
        // is not clicked.
        rule.onNode(hasContentDescription(s(R.string.delete)) and hasParent(hasText("up$tag", substring = true))).performClick()
        tap(s(R.string.delete))
        rule.waitUntil(10_000) { now { PracticeRepository.getAll() }.none { it.title == "up$tag" } }
        // Reading up to 1 MiB (1 shl 20 = 1 048 576 bytes) from the stored URL must fail, showing
        // the file was deleted along with the item.
        assertTrue(runCatching { now { FirebaseStorage.getInstance().getReferenceFromUrl(url).getBytes(1L shl 20).await() } }.isFailure)
    }

    @Test
    fun askAiOpensTheSchoolsLinkOrSaysItIsNotSet() {
        student()
        // Default settings carry no AI link, so the screen shows its not-set message.
        seed { SettingsRepository.save(SchoolSettings()) }
        signIn()
        open(s(R.string.menu_ask_ai))
        waitText(s(R.string.ask_ai_not_set))
        now { SettingsRepository.save(SchoolSettings(aiLink = "ai.example/$tag")) }
        // Going back and picking the entry again makes the screen read the new setting.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        pick(s(R.string.menu_ask_ai))
        tap(s(R.string.ask_ai_open))
        assertEquals("https://ai.example/$tag", shadowOf(rule.activity).nextStartedActivity.dataString)
    }

    @Test
    fun settingsLoadAndSave() {
        // The office phone is seeded only so the save below can be checked not to wipe it.
        seed { SettingsRepository.save(SchoolSettings(aiLink = "old$tag", officePhone = "0750")) }
        // Clearing the local copy makes the settings screen load the seeded values from the
        // backend.
        SettingsRepository.clear()
        signInAdmin()
        open(s(R.string.menu_settings))
        waitText("old$tag")
        rule.onNodeWithText(s(R.string.settings_ai_link)).apply { performTextClearance(); performTextInput("new$tag") }
        tap(s(R.string.save))
        waitText(s(R.string.settings_saved))
        val stored = now { SettingsRepository.refresh() }
        // The AI link changed while the office phone kept its seeded value.
        assertEquals("new$tag" to "0750", stored.aiLink to stored.officePhone)
    }

    @Test
    fun profileEditsCopiesTheUidAndChangesThePassword() {
        val st = student()
        signIn()
        // The menu lists the account's full name, which opens the profile.
        open(st.fullName)
        waitText(s(R.string.profile_overview))
        tap(s(R.string.profile_edit))
        rule.onNodeWithText(s(R.string.student_first_name)).apply { performTextClearance(); performTextInput("Sima$tag") }
        tap(s(R.string.save))
        waitText(s(R.string.profile_saved))
        // The edited first name must be stored on the student record.
        assertEquals("Sima$tag", now { StudentRepository.getById(st.id) }!!.firstName)
        tap(s(R.string.pw_change))
        rule.onNodeWithText(s(R.string.pw_current)).performTextInput("secret1")
        rule.onNodeWithText(s(R.string.pw_new)).performTextInput("secret2")
        rule.onNodeWithText(s(R.string.pw_new2)).performTextInput("secret2")
        tap(s(R.string.save))
        waitText(s(R.string.pw_done))
        val uid = UserRepository.currentUid()
        // The uid is shown as tappable text; tapping it copies the uid to the clipboard.
        tap(uid)
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(uid, clip.getItemAt(0).text.toString())
        // Signing in with the new password through the API proves the change was stored; `await`
        // throws if it is rejected.
        now { auth.signInWithEmailAndPassword(email, "secret2").await() }
    }

    @Test
    fun adminPicksTheWorkingSideOnTheProfile() {
        // The side is offered while the app is in English (the activity restarts at Welcome).
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"))
        try {
            // The locale change restarts the activity, so the test waits for the login button
            // again before signing in.
            waitFor(hasText(s(R.string.login)) and hasClickAction())
            signInAdmin()
            // "Admin" is the name the seeded admin account shows in the menu.
            open("Admin")
            tap(s(R.string.side_fa))
            assertEquals(PeyvSession.PERSIAN, PeyvSession.side)
        } finally {
            // Both the side and the locale are restored even on failure, so later tests start in
            // the default state.
            PeyvSession.side = PeyvSession.KURDISH
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        }
    }

    @Test
    fun profilePhotoIsKeptSharedAndCleared() {
        student()
        signIn()
        val png = File(rule.activity.cacheDir, "p$tag.png")
        // An 8×8 PNG written to the cache dir serves as the picked image.
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val photo = mutableStateOf<ImageBitmap?>(null)
        now {
            // The screen's picker hands the picked image here.
            coroutineScope { onPhotoPicked(rule.activity, this, photo, Uri.fromFile(png)) }
            // A non-null bitmap shows the picked file was decoded into the screen's state.
            assertNotNull(photo.value)
            val token = MessageRepository.myToken()
            // The photo is stored under the user's message token, where other people's views can
            // find it.
            assertNotNull(PersonPhotos.of(token))
            clearProfilePhoto(rule.activity, photo)
            // Clearing must remove both the local bitmap and the stored photo.
            assertNull(PersonPhotos.of(token))
        }
    }
}
