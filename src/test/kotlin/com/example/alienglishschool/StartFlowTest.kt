package com.example.alienglishschool

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.os.LocaleListCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start of the app, driven from MainActivity: splash, welcome, sign-in, home, menu, sign-out. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    @get:Rule(order = 0)
    val drain = TestBackend.drainMainLooper
    @get:Rule(order = 1)
    val rule = TestBackend.appRule().also { TestBackend.start() }

    private fun s(id: Int) = rule.activity.getString(id)

    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun button(text: String) = hasText(text) and hasClickAction()

    @Before
    fun signedOut() {
        UserRepository.signOut()
        waitFor(button(s(R.string.login)))
    }

    @After
    fun defaultLocale() = AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())

    private fun signIn(email: String, password: String) {
        rule.onNode(button(s(R.string.login))).performClick()
        waitFor(hasText(s(R.string.password)))
        rule.onNodeWithText(s(R.string.email)).performTextInput(email)
        rule.onNodeWithText(s(R.string.password)).performTextInput(password)
        rule.onNode(button(s(R.string.sign_in))).performClick()
    }

    @Test
    fun splashGoesOnToWelcome() {
        rule.onNode(button(s(R.string.acc_no_account))).assertExists()
    }

    @Test
    fun adminSignsInToHome() {
        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        // The admin's own menu entries are on Home.
        waitFor(hasText(s(R.string.menu_terms)))
        assertEquals("admin", PeyvSession.role)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStays() {
        signIn(TestBackend.ADMIN_EMAIL, "not-the-password")
        waitFor(hasText(s(R.string.error_wrong_password)))
        rule.onNodeWithText(s(R.string.password)).assertExists()
        assertEquals("", UserRepository.currentUid())
    }

    @Test
    fun emptyFieldsShowTheirMessage() {
        rule.onNode(button(s(R.string.login))).performClick()
        waitFor(hasText(s(R.string.password)))
        rule.onNode(button(s(R.string.sign_in))).performClick()
        waitFor(hasText(s(R.string.error_empty_fields)))
    }

    @Test
    fun signOutReturnsToWelcomeWithFarewell() {
        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        waitFor(hasText(s(R.string.quick_actions)))
        rule.onNodeWithContentDescription(s(R.string.logout)).performClick()
        waitFor(button(s(R.string.acc_no_account)))
        // The farewell ends with the account's display name.
        waitFor(hasText("admin", substring = true, ignoreCase = true))
        assertEquals("", UserRepository.currentUid())
    }

    /**
     * Chooses a language on Welcome, then plays the system's part: on API 33+ the system applies
     * the app locale that the app asked for and recreates the activity; Robolectric only stores it.
     */
    private fun chooseLanguage(label: Int) {
        rule.onNode(hasContentDescription(s(R.string.language_label))).performClick()
        rule.onNodeWithText(s(label), substring = true).performClick()
        rule.waitForIdle()
        val tag = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        RuntimeEnvironment.setQualifiers("+" + if (tag == "ckb") "b+ckb" else tag)
        rule.activityRule.scenario.recreate()
    }

    @Test
    fun languageSwitchSetsTheAppLocale() {
        chooseLanguage(R.string.lang_fa)
        assertEquals("fa", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // Welcome comes back in Persian, laid out right to left: the language button, at the
        // layout's start, now sits on the right half.
        waitFor(button("ورود"))
        val root = rule.onRoot().fetchSemanticsNode().size.width
        val toggle = rule.onNode(hasContentDescription(s(R.string.language_label))).fetchSemanticsNode()
        assertTrue(toggle.boundsInRoot.left > root / 2)
        chooseLanguage(R.string.lang_ckb)
        waitFor(button("چوونەژوورەوە"))
    }

    @Test
    fun themeToggleFlipsThemeStore() {
        // The toggle is the one clickable on Welcome with neither text nor a description.
        val unlabelled = SemanticsMatcher("no label") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        val before = ThemeStore.dark
        rule.onNode(hasClickAction() and unlabelled).performClick()
        rule.waitForIdle()
        assertNotEquals(before, ThemeStore.dark)
        assertEquals(before != true, ThemeStore.dark)
    }

    @Test
    fun menuEntryOpensItsRoute() {
        signIn(TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        waitFor(hasText(s(R.string.quick_actions)))
        rule.onNodeWithContentDescription(s(R.string.nav_menu)).performClick()
        // The menu's sign-out pill, then its entries once the account is loaded.
        waitFor(hasText(s(R.string.logout)))
        rule.waitForIdle()
        waitFor(hasText(s(R.string.menu_terms)))
        // Only the role's entries: a student's entry is not offered to the admin.
        rule.onNodeWithText(s(R.string.menu_my_schedule)).assertDoesNotExist()
        rule.onNodeWithText(s(R.string.menu_terms)).performClick()
        waitFor(hasText(s(R.string.terms_title)))
    }
}
