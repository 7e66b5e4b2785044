/*
 * No-argument callback that, when invoked, writes its account into the shared linking state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class LinkAccountAction(
    private val account: AppUser,
    private val linking: MutableState<AppUser?>,
) : () -> Unit {
    override fun invoke() {
        linking.value = account
    }
}
