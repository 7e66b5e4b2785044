package com.example.alienglishschool

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.alienglishschool.supa.FirebaseFirestore
import com.example.alienglishschool.supa.SetOptions
import com.example.alienglishschool.supa.Supa
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Reads what the push carries and shows it.
 *
 * The text comes from the message's `notification` block when there is one,
 * otherwise from the data payload; when the payload has no ready body, the
 * sentence is rebuilt in the phone's own language with
 * `peyvNotificationSentence`.
 */
class PeyvMessagingService : FirebaseMessagingService() {

    override fun onCreate() {
        super.onCreate()
        // A push can start the process before any UI has run.
        Supa.init(applicationContext)
    }

    /**
     * Saves a refreshed push token to the signed-in user's record. Does nothing
     * when no one is signed in.
     */
    override fun onNewToken(token: String) {
        val uid = UserRepository.currentUid()
        if (uid.isBlank()) return

        // A failed save is only logged and never retried here.
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("fcmToken" to token), SetOptions.merge())
            .addOnFailureListener { android.util.Log.w("PeyvHouse", "new push token not saved: ${it.message}") }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val display = message.notification

        // Prefer the `notification` block, then the payload's own text, and
        // otherwise build the sentence from the event type.
        val body = display?.body ?: data["body"] ?: peyvNotificationSentence(
            context = this,
            type = data["type"].orEmpty(),
            who = data["studentName"].orEmpty(),
            where = data["className"].orEmpty(),
        )

        // The title follows the same order, ending with the app name, so a notification always has
        // a title.
        show(title = message.notification?.title ?: data["title"] ?: getString(R.string.app_name), body = body)
    }

    private fun show(title: String, body: String) {
        // The channel is created here too, because the first notification can
        // arrive before the person has ever opened the app.
        PeyvPush.ensureChannel(this)

        // Without permission the message is dropped, not kept for later.
        if (!PeyvPush.allowed(this)) {
            Log.i("PeyvHouse", "push arrived but notifications are not permitted")
            return
        }

        // Opens the app on tap, reusing the activity that is already running.
        val open = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val intent = PendingIntent.getActivity(
            this,
            0,
            open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // From Android 8 the channel's importance replaces PRIORITY_HIGH, and this channel id has
        // to name the channel that ensureChannel creates.
        val notification = NotificationCompat
            .Builder(this, "peyv_notifications")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            // Shows the whole sentence when the notification is expanded.
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .build()

        try {
            NotificationManagerCompatShim.notify(this, notification)
        } catch (refused: SecurityException) {
            // The permission can be withdrawn between the check above and here.
            Log.w("PeyvHouse", "notification refused: ${refused.message}")
        }
    }
}
