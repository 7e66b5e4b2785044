/*
 * Renders the card for the class at index. It looks up the teacher and term names by id from the
 * loaded lists, and wires click, edit and delete to opening the class, setting the editing state
 * and setting the pending delete.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

//ANCHOR: ClassesScreenItemContent
@Composable
fun LazyItemScope.ClassesScreenItemContent(
    index: Int,
    items: List<SchoolClass>,
    onOpenClass: (String) -> Unit,
    teachers: MutableState<List<Teacher>>,
    terms: MutableState<List<Term>>,
    editing: MutableState<SchoolClass?>,
    confirmDelete: MutableState<SchoolClass?>,
) {
    val sc = items[index]
    ClassCard(

        cls = sc,
        teacherName = teachersOf(teachers).firstOrNull { it.id == sc.teacherId }?.name.orEmpty(),
        termName = (termsOf(terms)).firstOrNull { it.id == sc.termId }?.name.orEmpty(),
        onClick = { onOpenClass(sc.id) },
        onEdit = { setEditing(editing, sc) },
        onDelete = { setConfirmDelete(confirmDelete, sc) },
    )
}
//ANCHOR_END: ClassesScreenItemContent
