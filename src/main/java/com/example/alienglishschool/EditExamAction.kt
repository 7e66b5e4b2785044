/*
 * Starts editing an exam by placing it into the shared editing state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

class EditExamAction(
    private val exam: Exam,
    private val editing: MutableState<Exam?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = exam
    }
}
