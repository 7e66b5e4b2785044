package com.example.alienglishschool

import androidx.compose.runtime.MutableState

private suspend fun linkAccount(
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
    UserRepository.setRoleAndLink(account.uid, role, teacherId, studentId, parentId)
    // Cleared only after setRoleAndLink returns; if it throws, linking stays set and reload never
    // runs.
    linking.value = null
    reload(loading, accounts, teachers, students, parents)
}
