package com.example.alienglishschool

import androidx.compose.runtime.MutableState

/** Saves the edited profile: the display name on the user doc, then the paired Teachers or Students
 *  record when the user has one. Clears the saving flag and reports whether every update succeeded
 *  via [onSaved]. */
internal suspend fun saveEditedProfile(
    isTeacher: Boolean,
    user: AppUser?,
    isStudent: Boolean,
    onSaved: (Boolean) -> Unit,
    first: MutableState<String>,
    last: MutableState<String>,
    phone: MutableState<String>,
    parentPhone: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    // Blank parts are dropped so no stray space appears, e.g. " Ann " and "" give "Ann". Both
    // blank gives an empty name.
    val name = listOf(first.value.trim(), last.value.trim()).filter { it.isNotEmpty() }.joinToString(" ")
    // Full name joined from the non-empty parts.
    var ok = UserRepository.updateOwnName(name)
    if (isTeacher && user != null) {
        user.teacherId?.takeIf { it.isNotEmpty() }?.let {
            // The update comes before `&& ok` so it still runs after an earlier failure.
            ok = TeacherRepository.updateSelf(it, name, phone.value.trim(), user.email) && ok
        }
    }
    if (isStudent && user != null) {
        user.studentId?.takeIf { it.isNotEmpty() }?.let {
            ok = StudentRepository.updateSelf(
                it,
                first.value.trim(),
                last.value.trim(),
                phone.value.trim(),
                parentPhone.value.trim(),
            ) && ok
        }
    }
    // Cleared before reporting, whatever the outcome.
    saving.value = false
    onSaved(ok)
}
