/*
 * Drives the admin, parent and teacher screens through MainActivity with Compose test matchers,
 * then checks each result against the repositories. Each test starts signed out (signedOut). Seed
 * rows are written by asAdmin, which signs in, runs the block and signs out again. The UI is then
 * reached through signIn and openFromMenu. Helpers such as waitFor, show and waitGone poll for up
 * to 10 seconds, because screens fill in asynchronously from the backend. Names carry the
 * per-instance tag, so lookups like single { it.name == ... } match only this test's rows, even if
 * other tests' rows are still in the backend.
 */
package com.example.alienglishschool

import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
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

/** The people screens, driven from MainActivity on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class PeopleScreensTest {
    /**
     * Order 0 puts the main-looper drain outermost, so it wraps the activity rule.
     */
    @get:Rule(order = 0)
    val drain = TestBackend.drainMainLooper
    /**
     * TestBackend.start() runs as this field is built, before the activity rule launches the app.
     */
    @get:Rule(order = 1)
    val rule = TestBackend.appRule().also { TestBackend.start() }
    /**
     * Six digits of nanoTime give each test instance its own suffix for names, emails and ids.
     */
    private val tag = System.nanoTime().toString().takeLast(6)

    private fun s(id: Int) = rule.activity.getString(id)
    /**
     * Succeeds once at least one node matches. Unlike onNode, this tolerates several matches.
     */
    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    /** Waits until the screen's list can be scrolled to the row showing [text]. */
    private fun show(text: String) = rule.waitUntil(10_000) {
        // Uses the first scrollable node. runCatching turns a failed scroll (list not loaded yet,
        // or no scrollable node yet) into another poll instead of a test failure.
        runCatching { rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }
    private fun waitGone(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isEmpty() }
    /** Runs the node's click action: touch input does not reliably reach dialog and popup windows here. */
    private fun tap(m: SemanticsMatcher) = rule.onNode(m).performSemanticsAction(SemanticsActions.OnClick)
    /**
     * The click-action condition keeps a button apart from plain text or a title that shows the
     * same words.
     */
    private fun button(text: String) = hasText(text) and hasClickAction()
    /**
     * Matches an editable field by its label, because the field's semantics carry the label text.
     */
    private fun field(label: String) = hasSetTextAction() and hasText(label)

    @Before
    fun signedOut() {
        // Signing out and waiting for the Login button puts every test on the signed-out home
        // screen, whatever the last test left.
        UserRepository.signOut()
        waitFor(button(s(R.string.login)))
    }

    /** Signs in as admin to seed rows through the repositories, then signs out again. */
    private fun <T> asAdmin(block: suspend () -> T): T = runBlocking {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD).await()
        UserRepository.loadCurrentUser()
        block().also { UserRepository.signOut() }
    }

    /**
     * Defaults to the admin account. The parent and teacher tests pass their own credentials.
     */
    private fun signIn(email: String = TestBackend.ADMIN_EMAIL, password: String = TestBackend.ADMIN_PASSWORD) {
        tap(button(s(R.string.login)))
        waitFor(hasText(s(R.string.password)))
        rule.onNodeWithText(s(R.string.email)).performTextInput(email)
        rule.onNodeWithText(s(R.string.password)).performTextInput(password)
        tap(button(s(R.string.sign_in)))
        // Quick actions show only on the signed-in home screen, so seeing them confirms the
        // sign-in finished.
        waitFor(hasText(s(R.string.quick_actions)))
    }

    /**
     * entry is a string resource id. The menu is opened, scrolled until the entry shows, and then
     * the entry is tapped.
     */
    private fun openFromMenu(entry: Int) {
        tap(hasContentDescription(s(R.string.nav_menu)))
        // Logout is in every role's menu, so it signals that the menu is open before any role
        // entry loads.
        waitFor(hasText(s(R.string.logout)))
        // The role's entries appear once the menu has loaded the account.
        show(s(entry))
        tap(hasText(s(entry)) and hasClickAction())
    }

    /**
     * Runs repository calls under whatever session the UI holds at the time. Unlike asAdmin, it
     * neither signs in nor signs out.
     */
    private fun <T> repo(block: suspend () -> T): T = runBlocking { block() }
    /**
     * Matches nodes with neither text nor a content description, such as an unlabelled icon
     * button.
     */
    private fun unlabelled() = SemanticsMatcher("no label") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }
    /** Opens a PeyvChoiceDropdown showing [shown] (its value or placeholder) and picks [option], the last of equal ones. */
    private fun choose(shown: String, option: String) {
        // Leaving out nodes with a Role skips buttons that show the same words. For example, the
        // link dialog's placeholder and its confirm button both read Select (choose at 236, then
        // the button at 237).
        tap(hasText(shown) and hasClickAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Role))
        // onLast picks the last of equal options, which matches the seeds that take getAll().last
        // for duplicate names.
        rule.onAllNodes(hasText(option) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
    }
    /** The floating add button: its label is not merged into the button, so the label is tapped. */
    private fun fab(label: Int) = rule.onAllNodesWithText(s(label), useUnmergedTree = true).onLast().performClick()

    /** A node inside the card (or list row) that shows [text]. */
    private fun inCard(text: String) = hasParent(hasText(text) or hasAnyDescendant(hasText(text)))

    /**
     * Saves a new student and reads it back by first name to get its id, so first must be unique
     * in the backend.
     */
    private suspend fun newStudent(first: String): Student {
        StudentRepository.save(Student(firstName = first, lastName = "L"))
        return StudentRepository.getAll().single { it.firstName == first }
    }

    /**
     * Like newStudent: the parent is read back by name to get its id, so name must be unique.
     */
    private suspend fun newParent(name: String): Parent {
        ParentRepository.save(Parent(name = name))
        return ParentRepository.getAll().single { it.name == name }
    }

    @Test
    fun studentsAddSearchAndDelete() {
        signIn()
        openFromMenu(R.string.menu_students)
        waitFor(hasText(s(R.string.students_title)))
        // The add button is the last unlabelled clickable (the back arrow is the first).
        rule.onAllNodes(hasClickAction() and unlabelled()).onLast().performClick()
        rule.onNode(field(s(R.string.student_first_name))).performTextInput("Sara$tag")
        rule.onNode(field(s(R.string.student_phone))).performTextInput("0750$tag")
        tap(button(s(R.string.save)))
        // The dialog closing (its first-name field gone) shows the save went through before the
        // list is checked.
        waitGone(field(s(R.string.student_first_name)))
        show("Sara$tag")
        val saved = repo { StudentRepository.getAll() }.single { it.firstName == "Sara$tag" }
        assertEquals("0750$tag", saved.phone)
        // The search matches the phone; a query matching nobody empties the list.
        rule.onNode(hasSetTextAction()).performTextInput("0750$tag")
        rule.onNodeWithText("Sara$tag").assertExists()
        // performTextInput adds to the current text, so the query becomes the phone plus zz, and
        // no row matches it.
        rule.onNode(hasSetTextAction()).performTextInput("zz")
        waitGone(hasText("Sara$tag"))
        rule.onNode(hasSetTextAction()).performTextClearance()
        show("Sara$tag")
        // The delete icon inside this student's card. The button tapped next is the confirm
        // dialog's Delete.
        tap(hasContentDescription(s(R.string.delete)) and inCard("Sara$tag"))
        tap(button(s(R.string.delete)))
        waitGone(hasText("Sara$tag"))
        assertTrue(repo { StudentRepository.getAll() }.none { it.id == saved.id })
        // A deleted student leaves the students table but appears in the trash, under table
        // students and the student's first name as title.
        assertTrue(repo { TrashRepository.list() }.any { it.table == "students" && it.title == "Sara$tag" })
    }

    @Test
    fun teachersAddAndDelete() {
        signIn()
        openFromMenu(R.string.menu_teachers)
        waitFor(hasText(s(R.string.teachers_title)))
        tap(hasContentDescription(s(R.string.teacher_add)))
        rule.onNode(field(s(R.string.teacher_name))).performTextInput("Tara$tag")
        rule.onNode(field(s(R.string.teacher_rate))).performTextInput("25000")
        tap(button(s(R.string.save)))
        waitGone(field(s(R.string.teacher_name)))
        show("Tara$tag")
        // The rate typed as 25000 comes back as 25000.0. A delta of 0.0 requires exact equality.
        assertEquals(25000.0, repo { TeacherRepository.getAll() }.single { it.name == "Tara$tag" }.ratePerStudent, 0.0)
        tap(hasContentDescription(s(R.string.delete)) and inCard("Tara$tag"))
        tap(button(s(R.string.delete)))
        waitGone(hasText("Tara$tag"))
        assertTrue(repo { TeacherRepository.getAll() }.none { it.name == "Tara$tag" })
    }

    @Test
    fun parentsAddLinkUnlinkAndDelete() {
        // Two students share the full name; the second one in the list is picked.
        val child = asAdmin {
            repeat(2) { StudentRepository.save(Student(firstName = "Kid$tag", lastName = "L")) }
            // The last of the two duplicates is kept, because choose also picks the last equal
            // option. The assertions at 240 and 241 therefore check that the picker linked that
            // exact row.
            StudentRepository.getAll().last { it.firstName == "Kid$tag" }
        }
        signIn()
        openFromMenu(R.string.menu_parents)
        // Either the empty-list text or a parent card's children label shows that the list has
        // loaded, whatever rows are already there.
        waitFor(hasText(s(R.string.parent_empty)) or hasText(s(R.string.parent_children)))
        fab(R.string.parent_add)
        rule.onNode(field(s(R.string.parent_name))).performTextInput("Pari$tag")
        tap(button(s(R.string.save)))
        waitGone(field(s(R.string.parent_name)))
        show("Pari$tag")
        val parent = repo { ParentRepository.getAll() }.single { it.name == "Pari$tag" }
        // Linking writes both sides: the parent's childIds and the student's parentIds.
        tap(button(s(R.string.parent_link_child)) and inCard("Pari$tag"))
        choose(s(R.string.select), "Kid$tag L")
        tap(button(s(R.string.select)))
        // Waiting for the dialog to close before reading back makes sure the link was saved.
        waitGone(isDialog())
        waitFor(hasText("Kid$tag L"))
        assertEquals(listOf(child.id), repo { ParentRepository.getById(parent.id) }!!.childIds)
        assertEquals(listOf(child.id), repo { StudentRepository.getForParent(parent.id) }.map { it.id })
        // The chip's X unlinks both sides.
        tap(hasClickAction() and unlabelled() and hasParent(hasText("Pari$tag")))
        waitGone(hasText("Kid$tag L"))
        show("Pari$tag")
        // After unlinking, childIds is empty and not null, so it equals emptyList.
        assertEquals(emptyList<String>(), repo { ParentRepository.getById(parent.id) }!!.childIds)
        assertTrue(repo { StudentRepository.getForParent(parent.id) }.isEmpty())
        tap(hasContentDescription(s(R.string.delete)) and inCard("Pari$tag"))
        tap(button(s(R.string.delete)))
        waitGone(hasText("Pari$tag"))
        assertTrue(repo { ParentRepository.getAll() }.none { it.id == parent.id })
    }

    @Test
    fun parentSeesOnlyLinkedChildrenAndPicksOne() {
        val email = "parent$tag@school.test"
        // Links three students and unlinks the middle one, so the parent account should see
        // exactly the first and the third. The account is created with role parent and carries p's
        // id.
        val (kept, picked) = asAdmin {
            val a = newStudent("Ava$tag"); val b = newStudent("Ben$tag"); val c = newStudent("Cem$tag")
            val p = newParent("Par$tag")
            listOf(a, b, c).forEach { ParentRepository.linkChild(p.id, it.id) }
            ParentRepository.unlinkChild(p.id, b.id)
            FirebaseAuth.getInstance().adminCreateAccount(email, "secret1", "parent", p.name, "", "", p.id, "").await()
            a to c
        }
        // Signs in through the UI as the new parent account, not as admin.
        signIn(email, "secret1")
        openFromMenu(R.string.menu_children)
        show(kept.fullName)
        rule.onNodeWithText(picked.fullName).assertExists()
        // The unlinked student's full name, built the same way as fullName for students seeded
        // with last name L.
        rule.onNodeWithText("Ben$tag L").assertDoesNotExist()
        tap(hasText(picked.fullName) and hasClickAction())
        waitFor(hasText(s(R.string.quick_actions)))
        // Picking a child sets PeyvChild, which is global state read outside the UI.
        assertEquals(picked.id, PeyvChild.id)
        // The menu names the parent's role.
        tap(hasContentDescription(s(R.string.nav_menu)))
        waitFor(hasText(s(R.string.role_parent)))
    }

    @Test
    fun accountsCreateLinkAndCopyUid() {
        val email = "teach$tag@school.test"
        // The teacher and parent are seeded first so that both show up in the account dialog's
        // pickers.
        val parent = asAdmin { TeacherRepository.save(Teacher(name = "Tom$tag")); newParent("Pat$tag") }
        signIn()
        openFromMenu(R.string.menu_accounts)
        show(TestBackend.ADMIN_EMAIL)
        // Yourself: no remove action.
        rule.onNode(hasContentDescription(s(R.string.acc_delete)) and inCard(TestBackend.ADMIN_EMAIL)).assertDoesNotExist()
        fab(R.string.inv_add)
        rule.onNode(field(s(R.string.email))).performTextInput(email)
        // The role picker starts on the student role. Switching it to teacher changes the second
        // picker to teachers.
        choose(s(R.string.role_student), s(R.string.role_teacher))
        choose(s(R.string.select), "Tom$tag")
        tap(button(s(R.string.save)))
        // The credentials dialog shows the new sign-in.
        waitFor(hasText(s(R.string.acc_give)))
        tap(button(s(R.string.ok)))
        show("Tom$tag")
        val made = repo { UserRepository.getAll() }.single { it.email == email }
        assertEquals("teacher", made.role)
        // Choosing the teacher in the picker stores that teacher's id on the account.
        assertEquals(repo { TeacherRepository.getAll() }.single { it.name == "Tom$tag" }.id, made.teacherId)
        // Relink the account as the parent card.
        tap(hasContentDescription(s(R.string.account_link)) and inCard(email))
        choose(s(R.string.role_teacher), s(R.string.role_parent))
        choose(s(R.string.select), "Pat$tag")
        tap(button(s(R.string.save)))
        waitGone(isDialog())
        show("Pat$tag")
        val linked = repo { UserRepository.getAll() }.single { it.email == email }
        // Relinking as a parent sets parentId and clears teacherId to an empty string.
        assertEquals(listOf("parent", parent.id, ""), listOf(linked.role, linked.parentId, linked.teacherId))
        tap(hasContentDescription(s(R.string.account_copy_uid)) and inCard(email))
        // Lets the copy action finish before the clipboard is read.
        rule.waitForIdle()
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip
        // The copied text is the account's uid, as read from the repository.
        assertEquals(made.uid, clip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun accountsPermissionResetAndRemove() {
        val email = "tog$tag@school.test"
        asAdmin {
            TeacherRepository.save(Teacher(name = "Tog$tag"))
            val t = TeacherRepository.getAll().single { it.name == "Tog$tag" }
            FirebaseAuth.getInstance().adminCreateAccount(email, "secret1", "teacher", t.name, t.id, "", "", "").await()
        }
        signIn()
        openFromMenu(R.string.menu_accounts)
        show(email)
        // A teacher's optional feature switched on, then put back to the role default.
        tap(hasContentDescription(s(R.string.account_permissions)) and inCard(email))
        val reports = hasText(s(R.string.feature_reports)) and isToggleable()
        // Reports is off by default for the teacher role.
        rule.onNode(reports).assertIsOff()
        tap(reports)
        // The reset button appears next to the switch only once the value differs from the role
        // default, so waiting for it also waits for the save.
        waitFor(reports and isOn() and hasAnySibling(button(s(R.string.permission_reset))))
        assertEquals(true, repo { UserRepository.getAll() }.single { it.email == email }.permissions["reports"])
        tap(button(s(R.string.permission_reset)))
        waitGone(button(s(R.string.permission_reset)))
        // Resetting removes the key from permissions, not setting it to false.
        assertTrue("reports" !in repo { UserRepository.getAll() }.single { it.email == email }.permissions)
        tap(button(s(R.string.ok)))
        // Reset the password to a typed one.
        tap(hasContentDescription(s(R.string.acc_reset)) and inCard(email))
        // The field comes prefilled, so it is cleared before the new password is typed.
        rule.onNode(field(s(R.string.acc_new_password))).performTextClearance()
        rule.onNode(field(s(R.string.acc_new_password))).performTextInput("fresh99")
        tap(button(s(R.string.save)))
        waitFor(hasText(s(R.string.acc_give)))
        // The credentials dialog shows the typed password.
        rule.onNode(hasText("fresh99")).assertExists()
        tap(button(s(R.string.ok)))
        tap(hasContentDescription(s(R.string.acc_delete)) and inCard(email))
        tap(button(s(R.string.acc_delete)))
        waitGone(hasText(email))
        assertTrue(repo { UserRepository.getAll() }.none { it.email == email })
        val signInAgain = runCatching { runBlocking { FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "fresh99").await() } }
        // The deleted account can no longer sign in, even with the new password.
        assertTrue(signInAgain.isFailure)
    }

    @Test
    fun searchFindsAClassAndOpensIt() {
        asAdmin {
            // The class has no teacher or term. It only needs a name that contains the tag for the
            // search to match.
            ClassRepository.save(SchoolClass(id = "zc$tag", name = "Zeta$tag", room = "R1"))
            newStudent("Zed$tag")
        }
        signIn()
        // Left before its lists have loaded, Search closes and home stays up.
        tap(hasContentDescription(s(R.string.search)))
        // Backing out straight away checks that leaving Search early returns to home, before any
        // results load.
        tap(hasContentDescription(s(R.string.back)))
        waitGone(hasSetTextAction())
        waitFor(hasText(s(R.string.quick_actions)))
        tap(hasContentDescription(s(R.string.search)))
        waitFor(hasText(s(R.string.search_hint)))
        // Searching on the bare tag matches both the class name and the student name.
        rule.onNode(hasSetTextAction()).performTextInput("$tag")
        waitFor(hasText("Zeta$tag"))
        rule.onNodeWithText("Zed$tag L").assertExists()
        tap(hasText("Zeta$tag") and hasClickAction())
        // The class hit leaves Search for the class's students route.
        waitGone(hasSetTextAction())
        // After the class hit, the search results, including the student row, are gone.
        rule.onNodeWithText("Zed$tag L").assertDoesNotExist()
    }

    @Test
    fun personReportShowsAStudentsDossier() {
        asAdmin {
            // Two students share the full name; the second one in the list has the marks and is picked.
            repeat(2) { StudentRepository.save(Student(firstName = "Dana$tag", lastName = "L")) }
            val st = StudentRepository.getAll().last { it.firstName == "Dana$tag" }
            // pc is not a seeded class, so the report depends only on the attendance rows. One
            // present and one absent give 50 percent.
            AttendanceRepository.saveSession("pc$tag", "2025-01-01", mapOf(st.id to "present"))
            AttendanceRepository.saveSession("pc$tag", "2025-01-02", mapOf(st.id to "absent"))
        }
        signIn()
        openFromMenu(R.string.menu_person_report)
        waitFor(hasText(s(R.string.person_report_pick)) and hasClickAction())
        choose(s(R.string.person_report_pick), "Dana$tag L")
        // peyvNumerals formats the number as the screen shows it, so the expected text matches the
        // display.
        waitFor(hasText(peyvNumerals(50) + "%"))
        rule.onNodeWithText(s(R.string.person_report_money)).assertExists()
    }

    @Test
    fun trashRestoresAndDeletesForever() {
        val (back, gone) = asAdmin {
            val a = newStudent("Back$tag"); val b = newStudent("Gone$tag")
            // Both students go to the trash before sign-in, so the trash screen lists them as it
            // opens.
            StudentRepository.delete(a.id); StudentRepository.delete(b.id)
            a to b
        }
        signIn()
        openFromMenu(R.string.menu_trash)
        show("Back$tag L")
        tap(button(s(R.string.trash_restore)) and inCard("Back$tag L"))
        waitGone(hasText("Back$tag L"))
        assertTrue(repo { StudentRepository.getAll() }.any { it.id == back.id })
        show("Gone$tag L")
        tap(button(s(R.string.trash_delete_forever)) and inCard("Gone$tag L"))
        // The card and the confirm dialog show the same button text. Limiting the second tap to
        // nodes inside a dialog keeps tap down to one match.
        tap(button(s(R.string.trash_delete_forever)) and hasAnyAncestor(isDialog()))
        waitGone(hasText("Gone$tag L"))
        // Deleting forever removes the row from the trash list as well.
        assertTrue(repo { TrashRepository.list() }.none { it.title == gone.fullName })
    }

    @Test
    fun teacherOpensTeachersOnlyWithTheToggle() {
        val email = "dir$tag@school.test"
        // The account is a teacher not linked to any teacher row. asAdmin returns its uid for
        // setPermission.
        val uid = asAdmin {
            FirebaseAuth.getInstance().adminCreateAccount(email, "secret1", "teacher", "Dir$tag", "", "", "", "").await()
        }
        // Signs in as the teacher without signing out afterwards. The next test's signedOut clears
        // this session.
        repo {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").await()
            UserRepository.loadCurrentUser()
        }
        // canOpen reads the role and permissions loaded into PeyvSession by loadCurrentUser, so a
        // new permission only counts after the account is loaded again.
        assertFalse(PeyvPermissions.canOpen(PeyvSession.role, "teachers"))
        asAdmin { UserRepository.setPermission(uid, "teachers", true) }
        repo {
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").await()
            UserRepository.loadCurrentUser()
        }
        assertTrue(PeyvPermissions.canOpen(PeyvSession.role, "teachers"))
    }
}
