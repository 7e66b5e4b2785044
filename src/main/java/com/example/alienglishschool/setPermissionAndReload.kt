/*
 * Sets one feature permission for an account, then refreshes the account list and the selected
 * account.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun setPermissionAndReload(
    account: AppUser,
    feature: String,
    allowed: Boolean,
    accounts: MutableState<List<AppUser>>,
    permissionsFor: MutableState<AppUser?>,
) {
    UserRepository.setPermission(account.uid, feature, allowed)
    accounts.value = UserRepository.getAll()
    // Looked up by uid in the fresh list, so the state holds the updated copy, or null if it is
    // gone.
    permissionsFor.value = accounts.value.firstOrNull { it.uid == account.uid }
}
