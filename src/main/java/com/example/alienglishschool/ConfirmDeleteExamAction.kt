/*
 * Marks an exam as awaiting delete confirmation by storing it in shared state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

class ConfirmDeleteExamAction(
    private val exam: Exam,
    private val confirmDelete: MutableState<Exam?>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = exam
    }
}
