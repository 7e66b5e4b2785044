package com.example.alienglishschool

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way its users' host would, on this machine: the stand-in backend (seeded
 * admin account), then MainActivity with the base URL pointed at it. It waits past the splash,
 * signs in when -Dpeyv.email and -Dpeyv.password are given, writes target/screen.png and prints
 * every text on the screen it reached. Run by scripts/start.sh; not a test of the normal suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Launcher {
    @get:Rule
    val rule = TestBackend.appRule().also { TestBackend.start() }

    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun start() {
        val login = rule.activity.getString(R.string.login)
        waitForText(rule.activity.getString(R.string.acc_no_account))
        val email = System.getProperty("peyv.email").orEmpty()
        val password = System.getProperty("peyv.password").orEmpty()
        if (email.isNotEmpty()) {
            rule.onNode(hasText(login) and hasClickAction()).performClick()
            waitForText(rule.activity.getString(R.string.password))
            rule.onNodeWithText(rule.activity.getString(R.string.email)).performTextInput(email)
            rule.onNodeWithText(rule.activity.getString(R.string.password)).performTextInput(password)
            rule.onNode(hasText(rule.activity.getString(R.string.sign_in)) and hasClickAction()).performClick()
            // Home, or the sign-in screen with its message; then let the screen's loads finish.
            rule.waitUntil(15_000) {
                rule.onAllNodes(hasText(login)).fetchSemanticsNodes().size < 2
            }
            Thread.sleep(1_500)
        }
        rule.waitForIdle()

        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/screen.png").absoluteFile
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Screen written to $png")
        println("Texts on screen:")
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" } +
            node.children.flatMap { texts(it) }
}
