/*
 * A no-argument callback that, when invoked, writes its captured parent into the confirmDelete
 * state.
 */
package com.example.alienglishschool

internal class ConfirmDeleteAction(
    private val parent: Parent,
    private val confirmDelete: androidx.compose.runtime.MutableState<Parent?>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = parent
    }
}
