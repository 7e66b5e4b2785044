/*
 * Links the student to the parent by their ids through the repository, clears linkingTo, then
 * calls reload with the shared loading, parents and students states.
 */
package com.example.alienglishschool

internal suspend fun linkChildAndReload(
    parent: Parent,
    student: Student,
    linkingTo: androidx.compose.runtime.MutableState<Parent?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    parents: androidx.compose.runtime.MutableState<List<Parent>>,
    students: androidx.compose.runtime.MutableState<List<Student>>
) {
    ParentRepository.linkChild(parent.id, student.id)
    linkingTo.value = null
    reload(loading, parents, students)
}
