/*
 * Tests the messaging repositories and the push service directly, with no screen. Before each test
 * the backend is started, `Supa` and `PeyvSession` are initialised with the Robolectric
 * application, and the admin signs in through the API, so that repository calls run in a real
 * session. The session is switched to another role with `PeyvSession.begin` where a test needs it.
 * The push test builds `PeyvMessagingService` and checks the notification it posts.
 */
package com.example.alienglishschool

import android.Manifest
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.Supa
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Contacts by role, notifications read state, and a push shown by PeyvMessagingService. */
@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    /**
     * The tag makes ids unique per run, so leftovers in the shared backend do not collide.
     */
    private val tag = System.nanoTime().toString()

    @Before fun setUp(): Unit = runBlocking {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        Supa.init(app)
        PeyvSession.init(app)
        UserRepository.signOut()
        // `await` rethrows a failed sign-in, failing the setup.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD).await()
        UserRepository.loadCurrentUser()
    }

    // Repositories write snapshot state (PeyvErrors) off the main thread: let Compose's apply
    // notifier run before the looper is reset, or a later Compose test never gets idle.
    @After fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun contactsFollowTheRoleRules(): Unit = runBlocking {
        // Teacher t teaches class c, where student s (child of parent p) is enrolled; s2 is not.
        TeacherRepository.save(Teacher(id = "t$tag", name = "T$tag"))
        ClassRepository.save(SchoolClass(id = "c$tag", teacherId = "t$tag", teacherName = "T$tag", name = "C$tag"))
        StudentRepository.save(Student(id = "s$tag", firstName = "S$tag"))
        StudentRepository.save(Student(id = "x$tag", firstName = "X$tag"))
        EnrollmentRepository.save(Enrollment(classId = "c$tag", studentId = "s$tag"))
        ParentRepository.save(Parent(id = "p$tag", name = "P$tag"))
        ParentRepository.linkChild("p$tag", "s$tag")
        val admin = PeyvSession.current
        // Only the office token and this test's tokens are kept, so contacts seeded by other tests
        // do not change the lists.
        fun tokens(list: List<MessageContact>) = list.map { it.token }.filter { it == "admin" || tag in it }

        val office = MessageRepository.ADMIN_TOKEN
        // The student reaches the office and the teacher of the class they are enrolled in.
        assertEquals(listOf(office, "teacher:t$tag"),
            tokens(MessageRepository.contactsFor(AppUser(role = ROLE_STUDENT, studentId = "s$tag"))))
        // The teacher reaches the office, the enrolled student and that student's linked parent;
        // student x is in no class of theirs.
        assertEquals(listOf(office, "student:s$tag", "parent:p$tag"),
            tokens(MessageRepository.contactsFor(AppUser(role = ROLE_TEACHER, teacherId = "t$tag"))))
        // The admin, being the office, reaches everyone but the office.
        assertEquals(setOf("teacher:t$tag", "student:s$tag", "student:x$tag", "parent:p$tag"),
            tokens(MessageRepository.contactsFor(admin)).toSet())
        val parent = AppUser(role = ROLE_PARENT, parentId = "p$tag")
        // The session is switched to the parent before the parent's contacts are asked for.
        PeyvSession.begin(parent)
        assertEquals(listOf(office, "teacher:t$tag"), tokens(MessageRepository.contactsFor(parent)))
    }

    @Test fun markReadSticksAfterReload(): Unit = runBlocking {
        val token = MessageRepository.parentToken("p$tag")
        // Three unread notifications go to the parent token, with `at` values 1000, 1001 and 1002.
        repeat(3) { NotificationRepository.send(Notification(recipientToken = token, type = "late", at = 1000L + it)) }
        PeyvSession.begin(AppUser(role = ROLE_PARENT, parentId = "p$tag"))
        val first = NotificationRepository.mine()
        NotificationRepository.markRead(first[0].id)
        // Only the entry that was marked, the first of `mine()`, is read after reloading.
        assertEquals(listOf(true, false, false), NotificationRepository.mine().map { it.isRead })
        NotificationRepository.markAllRead(first)
        // `markAllRead` takes the list loaded earlier, including the entry already read, and
        // leaves no unread ones.
        assertEquals(0, NotificationRepository.unreadCount())
    }

    @Test fun pushIsShownOnTheChannelAndOpensTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // Notifications need this runtime permission from API 33, so it is granted before the push
        // arrives.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(PeyvMessagingService::class.java).create().get()
        val data = Bundle().apply {
            putString("type", "late"); putString("studentName", "Ali"); putString("className", "A1")
        }
        // A `RemoteMessage` built from the bundle carries it as the message's data, as a delivered
        // push would.
        service.onMessageReceived(RemoteMessage(data))

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("peyv_notifications", shown.channelId)
        // The text is composed from the type "late" with the student and class names.
        assertEquals("Ali was late to A1", shadowOf(shown).contentText)
        // The content intent must start MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
    }
}
