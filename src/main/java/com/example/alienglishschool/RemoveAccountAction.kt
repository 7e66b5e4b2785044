/*
 * No-argument callback that, when invoked, writes its account into the shared removing state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class RemoveAccountAction(
    private val account: AppUser,
    private val removing: MutableState<AppUser?>,
) : () -> Unit {
    override fun invoke() {
        removing.value = account
    }
}
