package com.example.alienglishschool

import android.content.Context

/** Uploads the profile photo through [ProfilePhotoStore]. */
internal suspend fun uploadProfilePhoto(context: Context) {
    // Suspends until the store's upload returns. Nothing is reported back.
    ProfilePhotoStore.upload(context)
}
