/*
 * Uploads the picked file to storage for the lesson's class. On success it hands a new file-type
 * LessonItem to onSave. On failure it logs the error and sets the error state instead.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class AddContentUploadTask(
    private val context: android.content.Context,
    private val uri: android.net.Uri,
    private val lesson: Lesson,
    private val uploadFailed: String,
    private val onSave: (LessonItem) -> Unit,
    private val authorName: String,
    private val pickedName: MutableState<String>,
    private val uploading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val title: MutableState<String>,
) {
    suspend operator fun invoke() {
        // The size is read from the uri before the upload starts.
        val size = peyvFileSize(context, uri)
        val classId = lesson.classId
        val url = FileStorage.upload(classId, pickedName.value, uri)
        // This flag is cleared before the null check, so it resets on both success and failure.
        uploading.value = false
        if (url == null) {
            FileStorage.logLastError("upload")
            error.value = uploadFailed
            return
        }
        // The title falls back to the picked name when the typed title is blank, so "  " becomes
        // pickedName.
        onSave(
            LessonItem(
                lessonId = lesson.id,
                classId = classId,
                type = "file",
                title = title.value.trim().ifBlank { pickedName.value },
                url = url,
                sizeBytes = size,
                authorName = authorName,
            )
        )
    }
}
