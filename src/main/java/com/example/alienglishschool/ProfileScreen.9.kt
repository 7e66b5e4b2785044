/*
 * Compose pieces for a profile screen: a cancel button for an edit dialog, a labelled pass/fail
 * status row, and setters that write into caller-owned MutableState holders. The cancel button and
 * the setters work on that shared state. Writing through a setter replaces the held value, so
 * composables reading that state recompose.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Cancel action of the edit dialog; ignored while a save is in progress.
@Composable
fun EditProfileDialogCancelButton(onCancel: () -> Unit, isSavingState: MutableState<Boolean>) {
    // The saving flag is checked inside the click lambda, so it reads the value current at the
    // moment of the click.
    PeyvTertiaryButton(stringResource(R.string.cancel), onClick = { if (!isSavingState.value) onCancel() })
}

// Status line with a pass/fail icon, a label and its value.
@Composable
internal fun CheckRow(label: String, value: String, ok: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Both icon and tint follow ok. A null contentDescription leaves the meaning to the label
        // and value text. The icon is two dp larger than space16.
        Icon(
            if (ok) Icons.Outlined.CheckCircle else Icons.Outlined.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(space16 + 2.dp),
            tint = if (ok) peyvSuccess else peyvDanger
        )
        Spacer(Modifier.width(space8))
        // weight(1f) gives the label all width left over, which pushes the value to the row's end.
        Text(label, modifier = Modifier.weight(1f), style = peyvBodyStyle)
        // A long value is cut with an ellipsis on one line instead of wrapping.
        Text(value, maxLines = 1, overflow = TextOverflow.Ellipsis, style = peyvBodyStrongStyle)
    }
}

/**
 * Each setter overwrites the value. The nullable holders can be cleared by passing null.
 */
fun setUser(userState: MutableState<AppUser?>, value: AppUser?) { userState.value = value }
fun setProfileData(profileState: MutableState<ProfileData?>, value: ProfileData?) { profileState.value = value }
fun setAvatar(avatarState: MutableState<ImageBitmap?>, value: ImageBitmap?) { avatarState.value = value }
fun setSummary(summaryState: MutableState<String?>, value: String?) { summaryState.value = value }
fun setEditText(editTextState: MutableState<String>, value: String) { editTextState.value = value }
/**
 * The four edit-field setters share one body, so any of them works on whichever state is passed
 * in.
 */
fun setEditField1(editFieldState: MutableState<String>, value: String) { editFieldState.value = value }
fun setEditField2(editFieldState: MutableState<String>, value: String) { editFieldState.value = value }
fun setEditField3(editFieldState: MutableState<String>, value: String) { editFieldState.value = value }
fun setEditField4(editFieldState: MutableState<String>, value: String) { editFieldState.value = value }
