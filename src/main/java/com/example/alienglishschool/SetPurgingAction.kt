/*
 * Serves as a callback that puts its group into shared state, marking it for purging.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class SetPurgingAction(
    private val g: TrashGroup,
    private val purging: MutableState<TrashGroup?>
) : () -> Unit {
    override fun invoke() {
        purging.value = g
    }
}
