/*
 * Clears one feature permission for an account, then refreshes the account list and the selected
 * account.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun clearPermissionAndReload(
    account: AppUser,
    feature: String,
    accounts: MutableState<List<AppUser>>,
    permissionsFor: MutableState<AppUser?>,
) {
    UserRepository.clearPermission(account.uid, feature)
    accounts.value = UserRepository.getAll()
    // Looked up by uid in the fresh list, so the state holds the updated copy, or null if it is
    // gone.
    permissionsFor.value = accounts.value.firstOrNull { it.uid == account.uid }
}
