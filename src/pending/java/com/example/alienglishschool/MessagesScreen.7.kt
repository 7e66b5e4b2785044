package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

// State setters used by the messages screen's callbacks.
private fun setAppUser(state: androidx.compose.runtime.MutableState<AppUser?>, value: AppUser?) { state.value = value }
/**
 * Compose readers of this state are notified only when a value is assigned here. A list changed in
 * place behind the same reference is not seen as a change.
 */
private fun setMsgList(state: androidx.compose.runtime.MutableState<List<Message>>, value: List<Message>) { state.value = value }
private fun setContactList(state: androidx.compose.runtime.MutableState<List<MessageContact>>, value: List<MessageContact>) { state.value = value }

private fun setMsgCurrentTab(state: androidx.compose.runtime.MutableState<MsgTab>, value: MsgTab) { state.value = value }

private fun setMsgSearchText(state: androidx.compose.runtime.MutableState<String>, value: String) { state.value = value }

private fun setOpenMsgId(state: androidx.compose.runtime.MutableState<String>, value: String) { state.value = value }

/**
 * The recipient is nullable, so passing null stores "no recipient" rather than being rejected.
 */
private fun setMsgComposeTo(state: androidx.compose.runtime.MutableState<String?>, value: String?) { state.value = value }

/**
 * Recipient ids are held in a Set, so the same id can appear only once. Each call replaces the
 * whole set, so callers must pass the full new selection.
 */
private fun setMsgComposeToIds(state: androidx.compose.runtime.MutableState<Set<String>>, value: Set<String>) { state.value = value }

private fun setMsgComposeSubject(state: androidx.compose.runtime.MutableState<String>, value: String) { state.value = value }

private fun setMsgComposeBody(state: androidx.compose.runtime.MutableState<String>, value: String) { state.value = value }

private fun setMsgReplyText(state: androidx.compose.runtime.MutableState<String>, value: String) { state.value = value }

// Localized singular name for a role; unknown roles count as students.
@Composable
private fun peyvRoleName(role: String): String = stringResource(
    when (role) {
        "admin" -> R.string.role_admin
        "parent" -> R.string.role_parent
        "teacher" -> R.string.role_teacher
        else -> R.string.role_student
    }
)

// Localized plural name for a role; unknown roles count as students.
@Composable
private fun peyvRolePlural(role: String): String = stringResource(
    when (role) {
        "admin" -> R.string.role_admin
        "parent" -> R.string.menu_parents
        "teacher" -> R.string.menu_teachers
        else -> R.string.menu_students
    }
)

// Accent color for a role.
private fun peyvRoleTone(role: String): Color = when (role) {
    "admin" -> peyvCourseViolet
    "parent" -> peyvCourseClay
    "teacher" -> peyvCourseTeal
    else -> peyvCourseIndigo
}
