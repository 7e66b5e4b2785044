/*
 * Shows a dialog that edits an AppUser's profile, with the fields shown and saved depending on two
 * flags: whether the account type is Student and whether the role is Teacher, Admin or Owner. Each
 * field's text is held in rememberSaveable state, seeded from the user. On Save, the current
 * values are trimmed, copied onto the user with copy, and passed to onSave from a coroutine. A
 * saving flag ignores repeat taps and blocks dismissing or cancelling until the save block ends.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.launch

/**
 * The dialog never changes user itself; onSave receives a new copy, and onDismiss is only called
 * when no save is running.
 */
@Composable
fun EditProfileDialog(
    user: AppUser,
    onDismiss: () -> Unit,
    onSave: (AppUser) -> Unit
) {
    // The check compares the enum constant's name as a string, so any other account type, whatever
    // its name, takes a non-student path.
    val isStudent = user.accountType.name == "Student"
    // Trusted roles may edit their phone; other non-student users can only change their name.
    val isTrusted = user.role == UserRole.Teacher || user.role == UserRole.Admin || user.role == UserRole.Owner

    // Holds the student's first name for students, the full name otherwise.
    var name by rememberSaveable { mutableStateOf(if (isStudent) user.studentFirstName ?: "" else user.name) }
    var studentLastName by rememberSaveable { mutableStateOf(user.studentLastName.takeIf { it.isNotEmpty() } ?: "") }
    // A null phone or contact number starts as an empty field, so saving an untouched null field
    // writes an empty string rather than null.
    var phone by rememberSaveable { mutableStateOf(user.phone ?: "") }
    var studentContact by rememberSaveable { mutableStateOf(user.studentContactNumber ?: "") }
    // Because saving is saveable, it is restored after recreation along with the field values.
    var saving by rememberSaveable { mutableStateOf(false) }

    // The scope belongs to this composition, so leaving the dialog cancels a launched save.
    val scope = rememberCoroutineScope()

    PeyvDialog(
        title = stringResource(R.string.profile_edit),
        icon = Icons.Outlined.Edit,
        onDismiss = { if (!saving) onDismiss() },
        primaryAction = {
            PeyvTertiaryButton(
                text = stringResource(R.string.save),
                onClick = {
                    // Ignore repeated taps while a save is running.
                    if (saving) return@PeyvTertiaryButton
                    saving = true

                    scope.launch {
                        try {
                            // For students the display name is rebuilt from the trimmed parts, and
                            // an empty part is dropped. For example, first "  Ana " and last ""
                            // gives name "Ana", while last " Lee" gives "Ana Lee" with
                            // studentLastName "Lee".
                            val updated = if (isStudent) {
                                val firstName = name.trim()
                                val lastName = studentLastName.trim()
                                user.copy(
                                    name = listOf(firstName, lastName).filter { it.isNotEmpty() }.joinToString(" "),
                                    studentFirstName = firstName,
                                    studentLastName = lastName,
                                    phone = phone.trim(),
                                    studentContactNumber = studentContact.trim()
                                )
                            } else if (isTrusted) {
                                // Trusted non-students save only name and phone; every other
                                // property keeps its value from user through copy.
                                user.copy(name = name.trim(), phone = phone.trim())
                            } else {
                                // Other users save only the name, so their stored phone stays
                                // unchanged even though no phone field is shown for them.
                                user.copy(name = name.trim())
                            }
                            onSave(updated)
                        } finally {
                            // Resetting in finally re-enables Save, Cancel and dismissal even if
                            // onSave throws or the coroutine is cancelled.
                            saving = false
                        }
                    }
                },
                color = peyvPurple
            )
        },
        secondaryAssist = {
            PeyvTextButton(
                text = stringResource(R.string.cancel),
                onClick = { if (!saving) onDismiss() },
                enabled = !saving
            )
        }
    ) {
        Column(modifier = Modifier.peyvVerticalScroll()) {
            // Full Name / Student First Name
            OutlinedTextField(
                value = name,
                onValueChange = { newValue -> name = newValue },
                label = {
                    Text(
                        text = if (isStudent) stringResource(R.string.student_first_name) else stringResource(R.string.profile_full_name),
                        style = peyvCaptionStyle
                    )
                },
                singleLine = true,
                textStyle = peyvFieldStyle,
                modifier = Modifier
                    .clip(RoundedCornerShape(peyvFieldRadius))
                    .fillMaxWidth(),
                shape = RoundedCornerShape(peyvFieldRadius),
                colors = peyvFieldColors()
            )

            // Student Last Name (student only)
            if (isStudent) {
                // Each optional field is preceded by its own spacer, so the first field has no gap
                // above it.
                Spacer(modifier = Modifier.height(space8))
                OutlinedTextField(
                    value = studentLastName,
                    onValueChange = { newValue -> studentLastName = newValue },
                    label = { Text(stringResource(R.string.student_last_name), style = peyvCaptionStyle) },
                    singleLine = true,
                    textStyle = peyvFieldStyle,
                    modifier = Modifier
                        .clip(RoundedCornerShape(peyvFieldRadius))
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(peyvFieldRadius),
                    colors = peyvFieldColors()
                )
            }

            // Phone (student or trusted roles)
            if (isStudent || isTrusted) {
                Spacer(modifier = Modifier.height(space8))
                // The phone field appears under the same condition that saves phone, student or
                // trusted, and uses the left-to-right field style with a phone keyboard.
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    label = { Text("Phone", style = peyvCaptionStyle) },
                    singleLine = true,
                    textStyle = peyvLtrFieldStyle,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier
                        .clip(RoundedCornerShape(peyvFieldRadius))
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(peyvFieldRadius),
                    colors = peyvFieldColors()
                )
            }

            // University Contact Number (student only)
            if (isStudent) {
                Spacer(Modifier.height(space8))
                // This field is shown only to students, matching the student branch, which is the
                // only place studentContactNumber is written.
                OutlinedTextField(
                    value = studentContact,
                    onValueChange = { studentContact = it },
                    label = { Text("University contact (Optional)", style = peyvCaptionStyle) },
                    singleLine = true,
                    textStyle = peyvLtrFieldStyle,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier
                        .clip(RoundedCornerShape(peyvFieldRadius))
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(peyvFieldRadius),
                    colors = peyvFieldColors()
                )
            }
        }
    }
}
