/*
 * Exercises the repositories and the supa client classes directly against the test backend, with
 * no UI. setUp starts the backend, initializes Supa and PeyvSession with the Robolectric
 * application, and signs in as admin; each test then calls suspend APIs inside runBlocking and
 * asserts what comes back. Rows built from tag get names and ids unique to this run, so they do
 * not collide with rows other tests left in the shared backend. Some tests switch accounts or
 * sessions; each one that needs admin again signs back in before continuing.
 */
package com.example.alienglishschool

import android.net.Uri
import android.os.Looper
import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.FirebaseAuthInvalidCredentialsException
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.FirebaseStorage
import com.example.alienglishschool.supa.Supa
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** The repositories and supa/ against the stand-in backend (stubs/StubServer.java). */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val auth get() = FirebaseAuth.getInstance()
    /**
     * Built from nanoTime, so every test instance gets a different suffix.
     */
    private val tag = System.nanoTime().toString()

    // The repositories write Compose state off the main thread; let its update run before the next test.
    @After fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun setUp(): Unit = runBlocking {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        Supa.init(app)
        PeyvSession.init(app)
        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
    }

    /**
     * Signs out first so that loadCurrentUser reads the profile of the new account; returns that
     * profile, or null if none loads.
     */
    private suspend fun signIn(email: String, password: String): AppUser? {
        UserRepository.signOut()
        auth.signInWithEmailAndPassword(email, password).await()
        return UserRepository.loadCurrentUser()
    }

    /**
     * Returns the exception the block threw, or null if it completed.
     */
    private suspend fun failure(block: suspend () -> Unit): Throwable? = runCatching { block() }.exceptionOrNull()

    @Test fun signInRefreshAndSignOut(): Unit = runBlocking {
        assertEquals("admin1", auth.currentUser?.uid)
        assertEquals(ROLE_ADMIN, PeyvSession.current?.role)
        // A token in its last minute is refreshed before the call goes out.
        val old = Supa.accessToken
        // An expiry of 0 makes the token look expired, so the next call must refresh it and push
        // the expiry into the future.
        Supa.expiresAt = 0L
        assertNotNull(UserRepository.loadCurrentUser())
        assertNotEquals(old, Supa.accessToken)
        assertTrue(Supa.expiresAt > System.currentTimeMillis())
        // A refused refresh ends the session.
        Supa.refreshToken = "stale"
        Supa.expiresAt = 0L
        assertNull(UserRepository.loadCurrentUser())
        assertNull(auth.currentUser)

        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        PeyvSession.side = PeyvSession.PERSIAN
        val app = RuntimeEnvironment.getApplication()
        // The favourite toggled here must still be present after signing out and back in, when a
        // second one is added.
        FavouriteStore.toggle(app, "a$tag")
        UserRepository.signOut()
        assertNull(auth.currentUser)
        assertNull(PeyvSession.current)
        assertEquals(PeyvSession.PERSIAN, PeyvSession.side) // kept across sign-outs
        val wrong = failure { auth.signInWithEmailAndPassword(TestBackend.ADMIN_EMAIL, "nope").await() }
        assertTrue(wrong is FirebaseAuthInvalidCredentialsException)
        assertNull(auth.currentUser)
        // A star toggled right after signing in again keeps the ones stored before.
        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        FavouriteStore.toggle(app, "b$tag")
        assertEquals(setOf("a$tag", "b$tag"), FavouriteStore.classIds)
    }

    @Test fun aScreenLeavingMidLoadKeepsTheSession(): Unit = runBlocking {
        // UNDISPATCHED runs loadCurrentUser up to its first suspension before cancel, so the
        // cancellation lands mid-load; the admin session must survive it.
        val load = launch(start = CoroutineStart.UNDISPATCHED) { UserRepository.loadCurrentUser() }
        load.cancel()
        load.join()
        assertEquals(ROLE_ADMIN, PeyvSession.current?.role)
    }

    @Test fun repositoriesAddSetMergeUpdateDeleteAndQuery(): Unit = runBlocking {
        // The teacher is saved without an id, then found again by its unique name to learn the
        // assigned id.
        assertTrue(TeacherRepository.save(Teacher(name = "T$tag")))
        val teacher = TeacherRepository.getAll().single { it.name == "T$tag" }
        val cls = SchoolClass(id = "c$tag", teacherId = teacher.id, name = "Class $tag")
        assertTrue(ClassRepository.save(cls))
        assertTrue(StudentRepository.save(Student(firstName = "S$tag")))
        val student = StudentRepository.getAll().single { it.firstName == "S$tag" }
        // Enrolling writes student.teacherIds; a later save of the student merges and keeps them.
        assertTrue(EnrollmentRepository.save(Enrollment(classId = cls.id, studentId = student.id)))
        // This save must merge into the stored student, keeping the teacherIds that enrolling
        // wrote, which getForTeacher depends on.
        assertTrue(StudentRepository.save(student.copy(phone = "0750")))
        assertEquals("0750", StudentRepository.getById(student.id)?.phone)
        assertEquals(listOf(student.id), StudentRepository.getForTeacher(teacher.id).map { it.id })
        assertEquals(listOf(student.id), EnrollmentRepository.getByClass(cls.id).map { it.studentId })

        val parent = Parent(id = "p$tag", name = "P$tag")
        assertTrue(ParentRepository.save(parent))
        assertTrue(ParentRepository.linkChild(parent.id, student.id))
        assertEquals(listOf(parent.id), ParentRepository.forStudent(student.id).map { it.id })
        assertEquals(listOf(parent.id), StudentRepository.getById(student.id)?.parentIds)
        // Deleting the parent must also clear the parent id from the student's parentIds.
        assertTrue(ParentRepository.delete(parent.id))
        assertNull(ParentRepository.getById(parent.id))
        assertEquals(emptyList<String>(), StudentRepository.getById(student.id)?.parentIds)
    }

    @Test fun inboxIsNewestFirstAndLimited(): Unit = runBlocking {
        val token = MessageRepository.parentToken("p$tag")
        // Sent out of time order so the query has to sort: newest-first with limit 2 gives 3000,
        // 2000.
        for (at in listOf(2000L, 3000L, 1000L))
            assertTrue(NotificationRepository.send(Notification(recipientToken = token, type = "late", at = at)))
        // mine() resolves the recipient from the session, so a parent session with the matching
        // parentId is started first.
        PeyvSession.begin(AppUser(role = ROLE_PARENT, parentId = "p$tag"))
        assertEquals(listOf(3000L, 2000L), NotificationRepository.mine(limit = 2).map { it.at })
        val asc = FirebaseFirestore.getInstance().collection("notifications")
            .whereIn("recipientToken", listOf(token, "nobody")).orderBy("at").get().await()
        assertEquals(listOf(1000L, 2000L, 3000L), asc.map { it.getLong("at") })
    }

    @Test fun adminManagesAccountsAndPermissions(): Unit = runBlocking {
        val email = "t$tag@school.test"
        val uid = auth.adminCreateAccount(email, "secret1", ROLE_TEACHER, "Teacher $tag", "", "", "", "ckb").await()
        assertTrue(UserRepository.getAll().any { it.uid == uid && it.role == ROLE_TEACHER })
        assertTrue(UserRepository.setPermission(uid, PeyvFeature.REPORTS, true))
        assertTrue(UserRepository.setPermission(uid, PeyvFeature.GRADES, false))
        // Clearing REPORTS removes its key, leaving only GRADES set to false in the teacher's
        // permissions map.
        assertTrue(UserRepository.clearPermission(uid, PeyvFeature.REPORTS)) // permissions.reports
        val teacher = signIn(email, "secret1")!!
        assertEquals(mapOf(PeyvFeature.GRADES to false), teacher.permissions)
        assertFalse(PeyvPermissions.can(PeyvFeature.GRADES))
        // A teacher session may not create accounts; the backend's error message must contain
        // PERMISSION_DENIED.
        val denied = failure { auth.adminCreateAccount("x$tag@school.test", "secret1", ROLE_STUDENT, "", "", "", "", "").await() }
        assertTrue(denied?.message.orEmpty().contains("PERMISSION_DENIED"))

        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        // After deletion the account is gone from the user list and its credentials are refused.
        auth.adminDeleteAccount(uid).await()
        assertTrue(UserRepository.getAll().none { it.uid == uid })
        assertTrue(failure { auth.signInWithEmailAndPassword(email, "secret1").await() } is FirebaseAuthInvalidCredentialsException)
    }

    @Test fun trashRestoresAndPurges(): Unit = runBlocking {
        val term = Term(id = "term$tag", name = "Term $tag")
        assertTrue(TermRepository.save(term))
        assertTrue(TermRepository.delete(term.id))
        val group = TrashRepository.list().single { it.title == term.name }
        // The trash entry records the deleting user's name, here the admin's.
        assertEquals("Admin", group.byName)
        assertTrue(TrashRepository.restore(group.id))
        assertTrue(TermRepository.getAll().any { it.id == term.id })
        assertTrue(TermRepository.delete(term.id))
        val again = TrashRepository.list().single { it.title == term.name }
        assertTrue(TrashRepository.purge(again.id))
        assertTrue(TrashRepository.list().none { it.title == term.name })
        // A purged entry cannot be restored, so restore returns false.
        assertFalse(TrashRepository.restore(again.id))
    }

    @Test fun filesUploadOpenReadAndDelete(): Unit = runBlocking {
        val file = File.createTempFile("peyv", ".txt").apply { writeText("hello $tag") }
        val url = FileStorage.upload("c$tag", "notes 1.txt", Uri.fromFile(file))
        // lastError is used as the assertion message when upload returns null.
        assertNotNull(FileStorage.lastError, url)
        assertEquals("hello $tag", URL(url).readText()) // the signed link needs no token
        val ref = FirebaseStorage.getInstance().getReferenceFromUrl(url!!)
        // Reads the same object through a storage reference, with at most 1024 bytes.
        assertEquals("hello $tag", String(ref.getBytes(1024).await()))
        assertTrue(FileStorage.delete(url))
        // Once the file is deleted, reading it through the reference must fail.
        assertNotNull(failure { ref.getBytes(1024).await() })
    }
}
