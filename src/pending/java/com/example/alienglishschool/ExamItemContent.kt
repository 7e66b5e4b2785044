/*
 * Draws one exam row of a lazy list. It finds the exam by index, builds its mark, edit and delete
 * actions from state owned by the caller and shared by every row, and passes them to ExamCard.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

/** callable class instead of a capturing lambda for the exam [items] itemContent. */
private class ExamItemContent(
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
        // index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val exam = items[index]
        // Keyed on scope and exam, so recomposition reuses the same action until either changes.
        // The state holders are not keys.
        val onMark = remember(scope, exam) {
            MarkExamAction(scope, exam, scores, loading, marking, roster)
        }
        val onEdit = remember(exam) { EditExamAction(exam, editing) }
        val onDelete = remember(exam) { ConfirmDeleteExamAction(exam, confirmDelete) }
        ExamCard(
            exam = exam,
            onMark = onMark,
            onEdit = onEdit,
            onDelete = onDelete,
        )
    }
}
