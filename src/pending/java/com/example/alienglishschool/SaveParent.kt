/*
 * Saves the updated parent through the repository, clears editing, then calls reload with the
 * shared loading, parents and students states.
 */
package com.example.alienglishschool

internal suspend fun saveParent(
    updated: Parent,
    editing: androidx.compose.runtime.MutableState<Parent?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    parents: androidx.compose.runtime.MutableState<List<Parent>>,
    students: androidx.compose.runtime.MutableState<List<Student>>
) {
    ParentRepository.save(updated)
    editing.value = null
    reload(loading, parents, students)
}
