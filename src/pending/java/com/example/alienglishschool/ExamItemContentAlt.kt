/*
 * Builds one exam row of a lazy list in the same way as ExamItemContent, but with
 * MarkExamActionAlt, EditExamActionAlt and ConfirmDeleteExamActionAlt. All rows share the caller's
 * state holders.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

private class ExamItemContentAlt(
    private val items: List<Exam>,
    private val scope: CoroutineScope,
    private val scores: SnapshotStateMap<String, String>,
    private val loading: MutableState<Boolean>,
    private val marking: MutableState<Exam?>,
    private val roster: MutableState<MarkRoster?>,
    private val editing: MutableState<Exam?>,
    private val confirmDelete: MutableState<Exam?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException here.
        val exam = items[index]
        val onMark = remember(scope, exam) {
            MarkExamActionAlt(scope, exam, scores, loading, marking, roster)
        }
        // Edit and delete only depend on the exam and a state holder, so exam alone keys them.
        // Mark also needs the coroutine scope.
        val onEdit = remember(exam) { EditExamActionAlt(exam, editing) }
        val onDelete = remember(exam) { ConfirmDeleteExamActionAlt(exam, confirmDelete) }
        ExamCard(
            exam = exam,
            onMark = onMark,
            onEdit = onEdit,
            onDelete = onDelete
        )
    }
}
