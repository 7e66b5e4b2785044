/*
 * Click handler that stores a row's placement into one of two shared states, chosen by the current
 * role.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class MarkOrScoreAction(
    private val row: PlacementRow,
    private val role: MutableState<String>,
    private val marking: MutableState<Placement?>,
    private val scoring: MutableState<Placement?>
) : () -> Unit {
    override fun invoke() {
        // The role "admin" gets marking; any other role value goes to scoring.
        if (role.value == "admin") { marking.value = row.placement; return }
        scoring.value = row.placement
    }
}
