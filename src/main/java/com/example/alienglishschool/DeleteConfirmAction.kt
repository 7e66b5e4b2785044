/*
 * Holds an item and, when invoked, marks it as the item awaiting delete confirmation.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

class DeleteConfirmAction(
    private val item: PracticeItem,
    private val confirmDelete: MutableState<PracticeItem?>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = item
    }
}
