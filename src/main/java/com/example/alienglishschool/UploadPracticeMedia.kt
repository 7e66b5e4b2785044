/*
 * Uploads a chosen media file and saves the draft item pointing at it. It then reloads the shared
 * state, or shows a failure notice.
 */
package com.example.alienglishschool

import android.net.Uri
import androidx.compose.runtime.MutableState

suspend fun uploadPracticeMedia(
    draft: PracticeItem,
    name: String,
    uri: Uri,
    uploadFailed: String,
    size: Long,
    pending: MutableState<Triple<String, Uri, Long>?>,
    uploading: MutableState<Boolean>,
    notice: MutableState<String?>,
    childId: String,
    loading: MutableState<Boolean>,
    user: MutableState<AppUser?>,
    levels: MutableState<List<Level>>,
    items: MutableState<List<PracticeItem>>,
) {
    // The pending selection is cleared before the upload, so it is not offered again while this
    // one runs.
    pending.value = null
    uploading.value = true
    val s = PracticeStorage.upload(draft.mediaType, name, uri)
    // A null result means the upload failed. The error is logged, the notice shows uploadFailed,
    // and nothing is saved.
    if (s == null) {
        PracticeStorage.logLastError("upload")
        notice.value = uploadFailed
        uploading.value = false
        return
    }
    // The saved copy takes the url returned by storage and the size the caller passed.
    PracticeRepository.save(draft.copy(url = s, sizeBytes = size))
    uploading.value = false
    reload(childId, loading, user, levels, items)
}
