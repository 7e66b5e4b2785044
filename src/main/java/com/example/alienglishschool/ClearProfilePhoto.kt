/*
 * Clears the stored profile photo, then empties the shared photo state and shows a confirmation
 * toast.
 */
package com.example.alienglishschool

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

/** Removes the profile photo and confirms with a toast. */
internal suspend fun clearProfilePhoto(context: Context, photo: MutableState<ImageBitmap?>) {
    ProfilePhotoStore.clear(context)
    // Runs only after the suspending clear returns, so readers of this state recompose without the
    // image.
    photo.value = null
    Toast.makeText(context, context.getString(R.string.profile_photo_removed), Toast.LENGTH_SHORT).show()
}
