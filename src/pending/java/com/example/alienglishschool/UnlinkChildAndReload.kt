/*
 * Unlinks the child at a given position in the parent's childIds, then reloads.
 */
package com.example.alienglishschool

internal suspend fun unlinkChildAndReload(
    parent: Parent,
    index: Int,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    parents: androidx.compose.runtime.MutableState<List<Parent>>,
    students: androidx.compose.runtime.MutableState<List<Student>>
) {
    // An index outside childIds, including any index when the list is empty, returns early with no
    // repository call and no reload.
    val childId = parent.childIds.getOrNull(index) ?: return
    ParentRepository.unlinkChild(parent.id, childId)
    reload(loading, parents, students)
}
