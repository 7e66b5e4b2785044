package com.example.alienglishschool

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.alienglishschool.supa.FieldValue
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.SetOptions
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This device's push set-up: the notification channel, the permission check, and the FCM token
 * kept on the signed-in user's record (users/{uid}.fcmToken). Every FirebaseMessaging call is
 * wrapped, so a build without a Firebase project simply has no token.
 */
object PeyvPush {
    /** The channel PeyvMessagingService posts to. */
    private const val CHANNEL = "peyv_notifications"

    fun ensureChannel(context: Context) {
        // Channels exist from Android 8; creating an existing channel again changes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT),
        )
    }

    /** Notifications are on for the app and, from Android 13, POST_NOTIFICATIONS is granted. */
    fun allowed(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED)

    /** Writes this device's token to the signed-in user's record (merge), like onNewToken. */
    suspend fun registerCurrentToken() {
        val uid = UserRepository.currentUid()
        if (uid.isBlank()) return
        val token = currentToken() ?: return
        try {
            FirebaseFirestore.getInstance().collection("users").document(uid)
                .set(mapOf("fcmToken" to token), SetOptions.merge()).await()
        } catch (e: Exception) {
            android.util.Log.w("PeyvHouse", "push token not saved: ${e.message}")
        }
    }

    /** Removes the token from the user's record and drops it on this device; runs before sign-out. */
    suspend fun clearToken() {
        val uid = UserRepository.currentUid()
        if (uid.isNotBlank()) {
            try {
                FirebaseFirestore.getInstance().collection("users").document(uid)
                    .update("fcmToken", FieldValue.delete()).await()
            } catch (e: Exception) {
                android.util.Log.w("PeyvHouse", "push token not cleared: ${e.message}")
            }
        }
        withContext(Dispatchers.IO) { runCatching { Tasks.await(FirebaseMessaging.getInstance().deleteToken()) } }
    }

    /** The FCM token, or null when Firebase is not set up or the token can't be had. */
    private suspend fun currentToken(): String? = withContext(Dispatchers.IO) {
        runCatching { Tasks.await(FirebaseMessaging.getInstance().token) }.getOrNull()
    }
}
