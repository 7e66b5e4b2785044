/*
 * Runs the messages and notifications screens of MainActivity as the admin, who signs in through
 * the UI before every test. Each test then seeds through a repository in the admin's session. It
 * finds the rows by the text or content description the screen builds from the seeded values, and
 * checks the result on screen or in the repository.
 */
package com.example.alienglishschool

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Messages and notifications, driven from MainActivity as the signed-in admin. */
@RunWith(RobolectricTestRunner::class)
class MessagesFlowTest {
    /**
     * Order 0 makes the drain rule the outer one, around the activity rule at order 1.
     */
    @get:Rule(order = 0)
    val drain = TestBackend.drainMainLooper
    @get:Rule(order = 1)
    val rule = TestBackend.appRule().also { TestBackend.start() }
    /**
     * The whole nanosecond clock is the tag, so names from other runs or tests do not match.
     */
    private val tag = System.nanoTime().toString()

    private fun s(id: Int) = rule.activity.getString(id)
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    @Before
    fun signIn() {
        // Signing out first brings the activity to the login button even if an earlier test left a
        // session.
        UserRepository.signOut()
        waitFor(hasText(s(R.string.login)) and hasClickAction())
        rule.onNode(hasText(s(R.string.login)) and hasClickAction()).performClick()
        waitFor(hasText(s(R.string.password)))
        rule.onNodeWithText(s(R.string.email)).performTextInput(TestBackend.ADMIN_EMAIL)
        rule.onNodeWithText(s(R.string.password)).performTextInput(TestBackend.ADMIN_PASSWORD)
        rule.onNode(hasText(s(R.string.sign_in)) and hasClickAction()).performClick()
        // The messages icon in the top bar appears only after sign-in succeeds.
        waitFor(hasContentDescription(s(R.string.nav_messages)))
    }

    @Test
    fun sendToATeacherThenReplyInTheThread() {
        // The teacher is saved before the compose tab opens, so the recipient list loads with it.
        runBlocking { TeacherRepository.save(Teacher(id = "t$tag", name = "T$tag")) }
        rule.onNodeWithContentDescription(s(R.string.nav_messages)).performClick()
        waitFor(hasText(s(R.string.msg_tab_compose)))
        rule.onNodeWithText(s(R.string.msg_tab_compose)).performClick()
        waitFor(hasText("T$tag"))
        // The teacher's row may lie below the visible part of the form, so it is scrolled into
        // view before it is tapped.
        rule.onNodeWithText("T$tag").performScrollTo().performClick()
        rule.onNodeWithText(s(R.string.msg_body)).performScrollTo().performTextInput("Hello $tag")
        rule.onNodeWithText(s(R.string.msg_send_now)).performScrollTo().performClick()
        // Sent lands on the Sent tab; the row opens the thread, where a reply is added.
        waitFor(hasContentDescription("T$tag: Hello $tag", substring = true))
        // The sent row's content description is "<recipient>: <body>", which identifies this
        // message among others.
        rule.onNode(hasContentDescription("T$tag: Hello $tag", substring = true)).performClick()
        waitFor(hasText("Hello $tag"))
        rule.onNodeWithText(s(R.string.msg_write)).performTextInput("Again $tag")
        rule.onNodeWithContentDescription(s(R.string.msg_send)).performClick()
        // The reply is stored and read back: the Sent tab lists it.
        rule.onNodeWithText(s(R.string.msg_tab_sent)).performClick()
        // The reply appearing as its own sent row shows it was stored and read back.
        waitFor(hasContentDescription("T$tag: Again $tag", substring = true))
    }

    @Test
    fun notificationsListAndTapMarksRead() {
        runBlocking {
            // "admin" is the recipient token the signed-in admin reads.
            NotificationRepository.send(Notification(recipientToken = "admin", type = "late", studentName = "A$tag", className = "C1"))
        }
        rule.onNodeWithContentDescription(s(R.string.notifications)).performClick()
        // The list's text is the `notify_late` format filled with the student and class names.
        val text = s(R.string.notify_late).format("A$tag", "C1")
        waitFor(hasText(text))
        rule.onNodeWithText(s(R.string.notifications_mark_all)).assertExists()
        rule.onNodeWithText(text).performClick()
        rule.waitUntil(10_000) {
            // `single` fails if the seeded notification is missing or duplicated; polling waits
            // for the read flag to reach the backend.
            runBlocking { NotificationRepository.mine() }.single { it.studentName == "A$tag" }.isRead
        }
    }
}
