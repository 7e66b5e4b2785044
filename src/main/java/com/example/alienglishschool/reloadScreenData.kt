/*
 * Delegates straight to reload with the same loading flag and list states.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun reloadScreenData(
    loading: MutableState<Boolean>,
    accounts: MutableState<List<AppUser>>,
    teachers: MutableState<List<Teacher>>,
    students: MutableState<List<Student>>,
    parents: MutableState<List<Parent>>,
) {
    // Adds no work of its own, so any change to reloading belongs in reload.
    reload(loading, accounts, teachers, students, parents)
}
