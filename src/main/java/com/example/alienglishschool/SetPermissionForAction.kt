/*
 * No-argument callback that, when invoked, writes its account into the shared permissions-target
 * state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class SetPermissionForAction(
    private val account: AppUser,
    private val permissionsFor: MutableState<AppUser?>,
) : () -> Unit {
    override fun invoke() {
        permissionsFor.value = account
    }
}
