/*
 * Click handler that puts a row's placement into the shared scheduling state, whatever the role.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class SelectSchedulingAction(
    private val row: PlacementRow,
    private val scheduling: MutableState<Placement?>
) : () -> Unit {
    override fun invoke() {
        scheduling.value = row.placement
    }
}
