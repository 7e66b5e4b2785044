package com.example.alienglishschool

import android.app.NotificationManager
import android.content.Context

internal object NotificationManagerCompatShim {
    // Posts the notification under a time-based id; does nothing if the service is unavailable.
    fun notify(context: Context, notification: android.app.Notification) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // The id is the millisecond clock cut to Int; same-millisecond posts replace each other.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
