package com.example.alienglishschool

import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.os.LocaleListCompat
import com.example.alienglishschool.supa.Supa
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection

/** Starts the stand-in backend once per test class loader and points the app's client at it. */
object TestBackend {
    // stubs/StubServer.java sits in the default package, which Kotlin can't name.
    private val server: Any by lazy {
        allowPatch()
        val type = Class.forName("StubServer")
        type.getMethod("start", Int::class.java, String::class.java).invoke(null, 0, "stubs/seed.json")!!.also {
            System.setProperty("peyv.url_base", "http://127.0.0.1:${type.getMethod("port").invoke(it)}/api")
        }
    }

    const val ADMIN_EMAIL = "admin@school.test"
    const val ADMIN_PASSWORD = "admin123"

    /**
     * Call before anything touches Supa, whose base URL is read once. Each test gets a fresh
     * application, while Supa.init only takes its first call: forget the old one's preferences
     * so the app's own Supa.init (or the test's) binds this test's "peyv_session" file.
     */
    fun start() {
        server
        // The app locale is process-wide; a test that switched language must not carry it over.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        Supa::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(Supa, null)
    }

    /** MainActivity's compose rule; its screens' coroutines resume on the main thread, as in the app. */
    @OptIn(ExperimentalTestApi::class)
    fun appRule() = createAndroidComposeRule<MainActivity>(MainThreadTestDispatcher())

    /**
     * Outside the compose rule: runs the main looper once that rule has closed. Closing runs the
     * screens' last coroutines, whose Compose state posts its notice to the main looper; dropped
     * by Robolectric's reset of the looper, it left every later Compose test of the JVM never idle.
     */
    val drainMainLooper = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() = try { base.evaluate() } finally { shadowOf(Looper.getMainLooper()).idle() }
        }
    }

    // Android's HttpURLConnection sends PATCH; the JVM's refuses it unless its method list has it.
    private fun allowPatch() {
        val f = HttpURLConnection::class.java.getDeclaredField("methods")
        f.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val methods = f.get(null) as Array<String>
        if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
    }
}
