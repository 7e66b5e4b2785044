/*
 * Deletes the class through ClassRepository, clears the pending-delete state with null, then
 * reloads the screen's classes, terms, teachers and levels.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

//ANCHOR: deleteClass
internal suspend fun deleteClass(
    item: SchoolClass,
    confirmDelete: MutableState<SchoolClass?>,
    loading: MutableState<Boolean>,
    classes: MutableState<List<SchoolClass>>,
    terms: MutableState<List<Term>>,
    teachers: MutableState<List<Teacher>>,
    levels: MutableState<List<Level>>,
) {
    ClassRepository.delete(item.id)
    writePendingClass(confirmDelete, null)
    // The reload runs only after the suspending delete returns.
    reload(loading, classes, terms, teachers, levels)
}
//ANCHOR_END: deleteClass
