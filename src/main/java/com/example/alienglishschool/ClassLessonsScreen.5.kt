/*
 * Shows a dialog for adding one item to a lesson as a note, a link or a file. All form values live
 * in remembered state holders created here. AddContentDialogBody reads and writes those holders,
 * and the save button passes the same holders to confirmAddContent along with the lesson, author
 * name and coroutine scope. The file picker callback fills the file holders before saving uses
 * them.
 */
package com.example.alienglishschool

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

@Composable
internal fun AddContentDialog(
    lesson: Lesson,
    authorName: String,
    onDismiss: () -> Unit,
    onSave: (LessonItem) -> Unit
) {
    // The localized labels double as the type keys: the selected type is stored as one of these
    // strings and compared against them below.
    val noteTypeLabel = stringResource(R.string.content_note)
    val linkTypeLabel = stringResource(R.string.content_link)
    val fileTypeLabel = stringResource(R.string.upload_file)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts on the note type, so a dialog saved without any type choice treats its input as a
    // note.
    val selectedType = remember { mutableStateOf(noteTypeLabel) }
    val noteBody = remember { mutableStateOf("") }
    val linkUrl = remember { mutableStateOf("") }
    val itemTitle = remember { mutableStateOf("") }
    val selectedFileUri = remember { mutableStateOf<Uri?>(null) }
    val selectedFileName = remember { mutableStateOf("") }
    val isUploading = remember { mutableStateOf(false) }
    // Resolved here because stringResource can only be called during composition, not inside the
    // save click handler.
    val uploadFailedMessage = stringResource(R.string.upload_failed)
    val fileErrorMessage = remember { mutableStateOf<String?>(null) }
    // Derived on each recomposition; when neither flag is true, the note type is in effect.
    val isLink = selectedType.value == linkTypeLabel
    val isFile = selectedType.value == fileTypeLabel
    // OpenDocument returns null when the user backs out, which leaves the previous file choice and
    // error untouched.
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            selectedFileUri.value = uri
            selectedFileName.value = peyvFileName(context, uri)
            // A newly chosen file clears any earlier file error message.
            fileErrorMessage.value = null
        }
    }
    AlertDialog(
        modifier = peyvDialogEnter(),
        onDismissRequest = onDismiss,
        title = {
            Text(stringResource(R.string.content_add), style = peyvCardTitleStyle)
        },
        text = {
            AddContentDialogBody(
                noteTypeLabel, linkTypeLabel, fileTypeLabel, isFile, filePickerLauncher, isLink,
                selectedState = selectedType, titleState = itemTitle, fileNameState = selectedFileName,
                fileChosenState = isUploading, fileErrorState = fileErrorMessage,
                ltrTextState = linkUrl, bodyTextState = noteBody,
            )
        },
        confirmButton = {
            PeyvTertiaryButton(stringResource(R.string.save), {
                confirmAddContent(
                    isFile, scope, onSave, lesson, isLink, authorName, isUploading, selectedFileUri,
                    fileErrorMessage, context, uploadFailedMessage, selectedFileName, itemTitle,
                    noteBody, linkUrl,
                )
            }, color = peyvPurple)
        },
        dismissButton = @Composable {
            AddContentCancelButton(onDismiss)
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface
    )
}
