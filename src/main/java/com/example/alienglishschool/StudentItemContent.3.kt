/*
 * Renders the student at a list index as a StudentCard and wires its edit and delete actions to
 * shared states. Each call looks up the student in items, then builds callbacks that set the
 * editing or confirmDelete state to that student when run.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class StudentItemContent(
    private val items: List<Student>,
    private val editing: MutableState<Student?>,
    private val confirmDelete: MutableState<Student?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val student = items[index]
        // Keyed on student, remember returns the same callback across recompositions while this
        // index holds the same student, and builds a new one when a different student is at the
        // index.
        val onEdit = remember(student) { EditStudentCallback(student, editing) }
        val onDelete = remember(student) { ConfirmDeleteCallback(student, confirmDelete) }
        StudentCard(s = student, onEdit = onEdit, onDelete = onDelete)
    }
}
