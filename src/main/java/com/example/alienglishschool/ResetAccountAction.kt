/*
 * No-argument callback that, when invoked, writes its account into the shared resetting state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class ResetAccountAction(
    private val account: AppUser,
    private val resetting: MutableState<AppUser?>,
) : () -> Unit {
    override fun invoke() {
        resetting.value = account
    }
}
