/*
 * Draws the save button for adding lesson content and, on click, passes the button's options and
 * its shared field states to saveLesson, which does all the validating and saving.
 */
package com.example.alienglishschool

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope

/**
 * The states are passed as MutableState objects rather than their values, so saveLesson reads what
 * the fields hold at click time, not at composition. The call is positional and the argument order
 * differs from the declared order (onSave comes third, context tenth), so any change to either
 * signature must keep the two aligned.
 */
@Composable
fun AddContentDialogSaveButton(
    showFilePicker: Boolean,
    scope: CoroutineScope,
    context: Context,
    lesson: Lesson,
    firstOption: String,
    onSave: (String) -> Unit,
    secondOption: String,
    ltrMode: Boolean,
    selectedState: MutableState<String>,
    titleState: MutableState<String>,
    fileNameState: MutableState<String>,
    fileChosenState: MutableState<Boolean>,
    fileErrorState: MutableState<String>,
    ltrTextState: MutableState<String>,
    bodyTextState: MutableState<String>
) {
    // The click handler does no checks itself; all validation and saving happen in saveLesson.
    PeyvTertiaryButton(
        text = stringResource(R.string.save),
        onClick = {
            saveLesson(
                showFilePicker,
                scope,
                onSave,
                lesson,
                ltrMode,
                secondOption,
                selectedState,
                titleState,
                fileNameState,
                context,
                firstOption,
                fileChosenState,
                fileErrorState,
                ltrTextState,
                bodyTextState
            )
        },
        color = peyvPurple
    )
}
