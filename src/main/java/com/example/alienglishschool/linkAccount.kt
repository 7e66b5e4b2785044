/*
 * Saves an account's role and links, clears the linking selection, then reloads every list the
 * screen shows.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun linkAccount(
    account: AppUser,
    role: String,
    teacherId: String?,
    studentId: String?,
    parentId: String?,
    linking: MutableState<AppUser?>,
    loading: MutableState<Boolean>,
    accounts: MutableState<List<AppUser>>,
    teachers: MutableState<List<Teacher>>,
    students: MutableState<List<Student>>,
    parents: MutableState<List<Parent>>,
) {
    // Null ids are passed as empty strings.
    UserRepository.setRoleAndLink(account.uid, role, teacherId.orEmpty(), studentId.orEmpty(), parentId.orEmpty())
    // Cleared before the reload starts, so the linking state no longer holds the account while
    // lists refresh.
    linking.value = null
    reload(loading, accounts, teachers, students, parents)
}
