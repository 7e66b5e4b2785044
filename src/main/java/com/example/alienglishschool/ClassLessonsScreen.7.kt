/*
 * Holds small pieces of the class-lessons screen and its lesson and add-content dialogs: a cancel
 * button, one-line setters that each write a value into a Compose MutableState, and the
 * add-content confirm action. confirmAddContent takes the dialog's MutableState holders. In file
 * mode it flags the upload, clears the error and runs AddContentUploadTask in the given coroutine
 * scope, handing it those same states. Otherwise it builds a link or note LessonItem from the text
 * fields and passes it to onAdd.
 */
package com.example.alienglishschool

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Cancel button of the add-content dialog.
@Composable
internal fun AddContentCancelButton(onDismiss: () -> Unit) {
    PeyvTertiaryButton(stringResource(R.string.cancel), onDismiss)
}

/**
 * Each setter here only assigns its argument to the state's value, which makes Compose recompose
 * readers of that state.
 */
private fun classLessonsScreenLambda4(state: MutableState<AppUser?>, user: AppUser) {
    state.value = user
}

private fun classLessonsScreenLambda7(state: MutableState<SchoolClass?>, schoolClass: SchoolClass) {
    state.value = schoolClass
}

private fun classLessonsScreenLambda10(state: MutableState<List<Lesson>>, list: List<Lesson>) {
    state.value = list
}

internal fun classLessonsScreenLambda13(
    state: MutableState<Map<String, Int>>,
    map: Map<String, Int>
) {
    state.value = map
}

internal fun classLessonsScreenLambda16(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun classLessonsScreenLambda19(
    state: MutableState<List<LessonItem>>,
    list: List<LessonItem>
) {
    state.value = list
}

internal fun classLessonsScreenLambda25(state: MutableState<Lesson?>, lesson: Lesson) {
    state.value = lesson
}

internal fun classLessonsScreenLambda28(state: MutableState<Lesson?>, lesson: Lesson) {
    state.value = lesson
}

private fun lessonDialogLambda75(state: MutableState<String>, value: String) {
    state.value = value
}

private fun lessonDialogLambda78(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addContentDialogLambda101(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addContentDialogLambda104(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addContentDialogLambda107(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addContentDialogLambda110(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addContentDialogLambda113(state: MutableState<Uri?>, uri: Uri) {
    state.value = uri
}

private fun addContentDialogLambda116(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * confirmAddContent calls this with null to clear an earlier error before each new upload.
 */
internal fun setUploadError(state: MutableState<String?>, value: String?) {
    state.value = value
}

// Confirm action of the add-content dialog: uploads the picked file in file mode,
// otherwise adds a link or note item built from the entered text.
internal fun confirmAddContent(
    isFile: Boolean,
    scope: CoroutineScope,
    onAdd: (LessonItem) -> Unit,
    lesson: Lesson,
    isLink: Boolean,
    userId: String,
    isUploading: MutableState<Boolean>,
    selectedUri: MutableState<Uri?>,
    uploadError: MutableState<String?>,
    context: Context,
    uploadErrorText: String,
    uploadStatus: MutableState<String>,
    titleState: MutableState<String>,
    contentState: MutableState<String>,
    urlState: MutableState<String>
) {
    // While an upload runs, repeated confirm taps return here, so no second upload starts.
    if (isUploading.value) return
    if (isFile) {
        // With no picked file this returns before the flag is set, so the dialog is not left
        // marked as uploading.
        val uri = selectedUri.value ?: return
        // The flag is set before launching, so a tap that arrives before the coroutine starts is
        // already rejected above.
        isUploading.value = true
        setUploadError(uploadError, null)
        scope.launch {
            // The task is built from the shared states and run through its invoke operator inside
            // the coroutine.
            AddContentUploadTask(
                context,
                uri,
                lesson,
                uploadErrorText,
                onAdd,
                userId,
                uploadStatus,
                isUploading,
                uploadError,
                titleState
            )()
        }
    } else {
        // All three fields blank adds nothing: title "  ", body "" and url "" return here.
        if (titleState.value.isBlank() && contentState.value.isBlank() && urlState.value.isBlank()
        ) return
        // The type is "link" when isLink, else "note". Each text is trimmed, and userId is stored
        // as the authorName.
        onAdd(
            LessonItem(
                lessonId = lesson.id,
                classId = lesson.classId,
                type = if (isLink) "link" else "note",
                title = titleState.value.trim(),
                body = contentState.value.trim(),
                url = urlState.value.trim(),
                authorName = userId
            )
        )
    }
}
