/*
 * Shows the profile-editing dialog and a single-line text for info-row values. EditProfileDialog
 * takes the current user and starting values and keeps editable copies in remembered state. It
 * passes the same state objects to the fields composable, which writes user input into them, and
 * to the save button, which hands them to saveEditedProfile in a coroutine. A shared isSaving flag
 * stops the dialog from being dismissed by outside taps and disables the save button while a save
 * runs.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Value text of an info row, kept to a single line and truncated with an ellipsis.
 */
@Composable
fun InfoRowText(text: String) {
    Text(
        text = text,
        style = peyvBodyStrongStyle,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
internal fun EditProfileDialog(
    user: AppUser?,
    initialFirst: String,
    initialLast: String,
    initialPhone: String,
    initialParentPhone: String,
    onDismiss: () -> Unit,
    onSaved: (ok: Boolean) -> Unit,
) {
    // A null user or null role counts as "student". Any role other than "student" or "teacher"
    // gets only the name fields.
    val role = user?.role ?: "student"
    val isStudent = role == "student"
    val isTeacher = role == "teacher"
    // First/last from the given values; fall back to splitting `name` only if they're blank.
    val startFirst = if (initialFirst.isNotBlank()) initialFirst else user?.name?.substringBefore(' ', user.name) ?: ""
    // A blank last name is only taken from `name` when the first name was also blank, so a given
    // first name is never paired with part of `name`. "Ann Marie Lee" gives "Marie Lee", because
    // only the first space splits.
    val startLast = if (initialLast.isNotBlank()) initialLast else
        if (initialFirst.isNotBlank()) "" else user?.name?.substringAfter(' ', "") ?: ""

    // The remember calls have no keys, so the initial values are read on first composition only.
    // Later changes to the parameters don't reset what the user has typed.
    val firstName = remember { androidx.compose.runtime.mutableStateOf(startFirst) }
    val lastName = remember { androidx.compose.runtime.mutableStateOf(startLast) }
    val phone = remember { androidx.compose.runtime.mutableStateOf(initialPhone) }
    val parentPhone = remember { androidx.compose.runtime.mutableStateOf(initialParentPhone) }
    // Shared by the dismiss request, the cancel button and the save button. The save button sets
    // it to true before a save starts.
    val isSaving = remember { androidx.compose.runtime.mutableStateOf(false) }
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    AlertDialog(
        // The dialog can't be dismissed while a save is in progress.
        onDismissRequest = { if (!isSaving.value) onDismiss() },
        modifier = peyvDialogEnter(),
        containerColor = peyvSurface,
        shape = RoundedCornerShape(peyvCardRadius + space4),
        title = {
            profileDialogTitle()
        },
        text = { EditProfileDialogFields(isStudent, isTeacher, firstName, lastName, phone, parentPhone) },
        confirmButton = { EditProfileDialogSaveButton(scope, isTeacher, user, isStudent, onSaved, isSaving, firstName, lastName, phone, parentPhone) },
        dismissButton = { EditProfileDialogCancelButton(onDismiss, isSaving) },
    )
}

@Composable
private fun profileDialogTitle() = Text(stringResource(R.string.profile_edit))

// The name fields for everyone; the phone for teachers and students, the parent's phone for students.
@Composable
private fun EditProfileDialogFields(
    isStudent: Boolean,
    isTeacher: Boolean,
    first: MutableState<String>,
    last: MutableState<String>,
    phone: MutableState<String>,
    parentPhone: MutableState<String>,
) {
    // Each field reads and writes its MutableState directly, so the save button sees the latest
    // text without extra callbacks.
    @Composable
    fun field(label: Int, state: MutableState<String>) = OutlinedTextField(
        state.value, { state.value = it }, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(stringResource(label)) }, colors = peyvFieldColors(),
    )
    Column(Modifier.peyvVerticalScroll(), verticalArrangement = Arrangement.spacedBy(space8)) {
        field(R.string.student_first_name, first)
        field(R.string.student_last_name, last)
        if (isTeacher || isStudent) field(R.string.student_phone, phone)
        if (isStudent) field(R.string.student_parent_phone, parentPhone)
    }
}

@Composable
private fun EditProfileDialogSaveButton(
    scope: CoroutineScope,
    isTeacher: Boolean,
    user: AppUser?,
    isStudent: Boolean,
    onSaved: (Boolean) -> Unit,
    isSaving: MutableState<Boolean>,
    first: MutableState<String>,
    last: MutableState<String>,
    phone: MutableState<String>,
    parentPhone: MutableState<String>,
) {
    // isSaving is set before launch, so the button disables on this click and a fast second click
    // can't start another save.
    PeyvTextButton(stringResource(R.string.save), onClick = {
        isSaving.value = true
        scope.launch { saveEditedProfile(isTeacher, user, isStudent, onSaved, first, last, phone, parentPhone, isSaving) }
    }, enabled = !isSaving.value)
}
