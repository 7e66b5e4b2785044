/*
 * Deletes the parent by id through the repository, clears confirmDelete, then calls reload with
 * the shared loading, parents and students states.
 */
package com.example.alienglishschool

internal suspend fun deleteParentAndReload(
    parent: Parent,
    confirmDelete: androidx.compose.runtime.MutableState<Parent?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    parents: androidx.compose.runtime.MutableState<List<Parent>>,
    students: androidx.compose.runtime.MutableState<List<Student>>
) {
    ParentRepository.delete(parent.id)
    confirmDelete.value = null
    reload(loading, parents, students)
}
