/*
 * Flags an exam, chosen from a menu, for delete confirmation through shared state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

class ConfirmDeleteFromMenuAction(
    private val exam: Exam,
    private val confirmDelete: MutableState<Exam?>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = exam
    }
}
