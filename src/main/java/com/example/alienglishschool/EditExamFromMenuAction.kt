/*
 * Puts the exam chosen from a menu into the shared editing state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

class EditExamFromMenuAction(
    private val exam: Exam,
    private val editing: MutableState<Exam?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = exam
    }
}
