/*
 * Builds the form body of an add-content dialog: a choice dropdown, a title field, then exactly
 * one input picked by the showFilePicker and ltrMode flags, either a file-picker button, a
 * single-line URL field or a multi-line body field. Every value lives in MutableState objects
 * owned by the caller, so this composable only reads and writes them. Text typed into a hidden
 * branch is kept when the flags switch.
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

@Composable
fun AddContentDialogBody(
    firstOption: String,
    secondOption: String,
    thirdOption: String,
    showFilePicker: Boolean,
    filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    ltrMode: Boolean,
    selectedState: MutableState<String>,
    titleState: MutableState<String>,
    fileNameState: MutableState<String>,
    fileChosenState: MutableState<Boolean>,
    fileErrorState: MutableState<String?>,
    ltrTextState: MutableState<String>,
    bodyTextState: MutableState<String>
) {
    Column(modifier = Modifier.peyvVerticalScroll(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
        // The pick is only written to selectedState. Which input shows below depends on
        // showFilePicker and ltrMode, so the caller must recompute those flags from the selection
        // for the form to change.
        PeyvChoiceDropdown(
            label = stringResource(R.string.content_title),
            options = listOf(firstOption, secondOption, thirdOption),
            selected = selectedState.value,
            onSelect = {
                selectedState.value = it
            },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(space8))

        // Single-line, so the title cannot hold line breaks.
        OutlinedTextField(
            value = titleState.value,
            onValueChange = { titleState.value = it },
            modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth(),
            textStyle = peyvFieldStyle,
            label = { Text(stringResource(R.string.title)) },
            singleLine = true,
            shape = RoundedCornerShape(peyvFieldRadius),
            colors = peyvFieldColors()
        )

        Spacer(modifier = Modifier.height(space8))

        // showFilePicker is checked first, so when both flags are true the URL field is not shown.
        if (showFilePicker) {
            // The label shows the chosen file name once fileNameState is non-empty and falls back
            // to thirdOption otherwise. The spinner mirrors fileChosenState, so the caller must
            // reset it to false after handling the result or the button stays busy.
            PeyvPrimaryButton(
                text = if ( fileNameState.value.isNotEmpty() ) fileNameState.value else thirdOption,
                onClick = {
                    // Ignore taps while a file is already being handled
                    if ( !fileChosenState.value ) {
                        filePicker.launch(arrayOf("*/*"))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                loading = fileChosenState.value
            )

            // The error line and its spacer appear only when fileErrorState holds a non-null value,
            // so no gap is left when there is no error.
            fileErrorState.value?.let { fileError ->
                Spacer(modifier = Modifier.height(space8))
                Text(text = fileError, color = peyvDanger, style = peyvCaptionStyle)
            }
        } else if ( ltrMode ) {
            // Uses the LTR text style and keeps its text in ltrTextState, separate from the body
            // text.
            OutlinedTextField(
                value = ltrTextState.value,
                onValueChange = { ltrTextState.value = it },
                modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth(),
                textStyle = peyvLtrFieldStyle,
                label = { Text(stringResource(R.string.content_url)) },
                singleLine = true,
                shape = RoundedCornerShape(peyvFieldRadius),
                colors = peyvFieldColors()
            )
        } else {
            // Without singleLine and with minLines = 3, the field starts three lines tall and
            // grows as text is added.
            OutlinedTextField(
                value = bodyTextState.value,
                onValueChange = { bodyTextState.value = it },
                modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth(),
                textStyle = peyvFieldStyle,
                label = { Text(stringResource(R.string.content_body)) },
                minLines = 3,
                shape = RoundedCornerShape(peyvFieldRadius),
                colors = peyvFieldColors()
            )
        }
    }
}
