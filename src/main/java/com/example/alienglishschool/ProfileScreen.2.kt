/*
 * Wraps reads and writes of the profile screen's Compose MutableState values in small helpers, and
 * handles choosing a profile photo. launchPhotoPicker opens the system picker limited to images,
 * and the Uri it returns can be passed to onPhotoPicked. That function stores the photo, shows it
 * and starts an upload. Each helper only reads or assigns value.
 */
package com.example.alienglishschool

import android.content.Context
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readAppUser(state: MutableState<AppUser?>) = state.value

private fun readLoadedFlag(state: MutableState<Boolean>) = state.value

private fun writeLoadedFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readProfileData(state: MutableState<ProfileData?>) = state.value

private fun readPhoto(state: MutableState<ImageBitmap?>) = state.value

private fun readEditFlag(state: MutableState<Boolean>) = state.value

internal fun writeEditFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSaveFlag(state: MutableState<Boolean>) = state.value

private fun writeSaveFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readName(state: MutableState<String>) = state.value

private fun readTabIndex(state: MutableState<Int>) = state.value

private fun writeTabIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readDialogFlag(state: MutableState<Boolean>) = state.value

internal fun writeDialogFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun onPhotoPicked(
    context: Context,
    scope: CoroutineScope,
    photoBitmap: MutableState<ImageBitmap?>,
    uri: Uri?
) {
    // The && short-circuits, so a null Uri from a cancelled pick never reaches save, and a failed
    // save skips both the avatar update and the upload.
    if (uri != null && ProfilePhotoStore.save(context, uri)) {
        // The avatar is taken from what the store loads back, not from the picked Uri.
        setAvatar(photoBitmap, ProfilePhotoStore.load(context))
        // The upload runs in the caller's scope, so it stops if that scope is cancelled.
        scope.launch {
            uploadProfilePhoto(context)
        }
    }
}

internal fun launchPhotoPicker(
    pickLauncher: androidx.activity.compose.ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    // PickVisualMedia returns a null Uri if the user backs out without choosing.
    pickLauncher.launch(
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    )
}
