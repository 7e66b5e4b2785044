/*
 * Invoking it writes its fixed student into the shared state that marks which student awaits
 * delete confirmation.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteCallback(
    private val student: Student,
    private val confirmDelete: MutableState<Student?>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = student
    }
}
