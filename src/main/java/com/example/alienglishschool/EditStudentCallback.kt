/*
 * Invoking it writes its fixed student into the shared editing state, marking that student as the
 * one being edited.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class EditStudentCallback(
    private val student: Student,
    private val editing: MutableState<Student?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = student
    }
}
