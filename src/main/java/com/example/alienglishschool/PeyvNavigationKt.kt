package com.example.alienglishschool

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

// Helpers for the bottom bar: one forwards a tab selection to a callback, and two read the
// current colour from a state holder.

internal fun peyvBottomBarTabClick(
    onTabSelected: (PeyvTab) -> Unit,
    tab: PeyvTab,
) {
    // Forwards every click unfiltered, so tapping the already selected tab still reaches the
    // callback; any de-duplication belongs to the caller.
    onTabSelected(tab)
}

// Reads the current colour held by the given state.
private fun bottomBarTintA(peyvLocalBackdropLuminance: State<Color>): Color =
    peyvLocalBackdropLuminance.value

// Reads the current colour held by the given state.
private fun bottomBarTintB(peyvLocalBackdropLuminance: State<Color>): Color =
    peyvLocalBackdropLuminance.value
