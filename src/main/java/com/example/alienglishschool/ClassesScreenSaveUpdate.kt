/*
 * Saves an edited class with its teacher name filled in from the loaded teacher list. For a class
 * that has an id, it syncs enrollment teachers. It then closes the editor by writing null and
 * reloads all the screen lists.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

//ANCHOR: saveUpdatedClass
// ── Actions ───────────────────────────────────────────────────────────────────

internal suspend fun saveUpdatedClass(
    updated: SchoolClass,
    teachers: MutableState<List<Teacher>>,
    editing: MutableState<SchoolClass?>,
    loading: MutableState<Boolean>,
    classes: MutableState<List<SchoolClass>>,
    terms: MutableState<List<Term>>,
    levels: MutableState<List<Level>>,
) {
    // If no loaded teacher matches teacherId, the name is empty rather than null.
    val teacherName = readTeachers(teachers).firstOrNull { it.id == updated.teacherId }?.name.orEmpty()
    ClassRepository.save(updated.copy(teacherName = teacherName))
    // This sync is skipped when the id is empty.
    if (updated.id.isNotEmpty()) EnrollmentRepository.syncClassTeachers(updated.id)
    writeSelectedClass(editing, null)
    reload(loading, classes, terms, teachers, levels)
}
//ANCHOR_END: saveUpdatedClass
