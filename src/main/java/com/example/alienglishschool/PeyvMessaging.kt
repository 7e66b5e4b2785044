package com.example.alienglishschool

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Builds a notification's sentence in the phone's own language from the event
 * type, the student's name and the class name. Unknown types fall back to the
 * generic announcement text.
 */
fun peyvNotificationSentence(context: Context, type: String, who: String, where: String): String =
    when (type) {
        "absent" -> context.getString(R.string.notify_absent).format(who, where)
        "payment" -> context.getString(R.string.notify_payment).format(who, where)
        "exam" -> context.getString(R.string.notify_exam).format(who, where)
        "late" -> context.getString(R.string.notify_late).format(who, where)
        "grade" -> context.getString(R.string.notify_grade).format(who, where)
        "checkin" -> context.getString(R.string.notify_checkin).format(who, where)
        "checkout" -> context.getString(R.string.notify_checkout).format(who, where)
        else -> context.getString(R.string.notify_announcement)
    }

/**
 * Makes sure the notification channel exists and, on Android 13 and later, asks
 * for the permission to show notifications if it has not been granted yet.
 */
@Composable
fun PeyvNotificationPermission() {
    val context = LocalContext.current
    // The launcher has to be registered during composition, not inside the effect. Its result can
    // be ignored because show() checks the permission again before every notification.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* nothing to do with the result here */ }

    // Keyed on Unit, this runs once each time the composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        PeyvPush.ensureChannel(context)
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older phones have
        // nothing to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PeyvPush.allowed(context)) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
