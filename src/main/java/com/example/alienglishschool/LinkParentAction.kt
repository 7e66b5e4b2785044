/*
 * A no-argument callback that, when invoked, writes its captured parent into the linkingTo state.
 */
package com.example.alienglishschool

internal class LinkParentAction(
    private val parent: Parent,
    private val linkingTo: androidx.compose.runtime.MutableState<Parent?>
) : () -> Unit {
    override fun invoke() {
        linkingTo.value = parent
    }
}
