/*
 * A no-argument callback that, when invoked, writes its captured parent into the editing state.
 */
package com.example.alienglishschool

internal class EditParentAction(
    private val parent: Parent,
    private val editing: androidx.compose.runtime.MutableState<Parent?>
) : () -> Unit {
    override fun invoke() {
        editing.value = parent
    }
}
