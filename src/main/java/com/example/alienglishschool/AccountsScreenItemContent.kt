/*
 * Renders one row of the accounts list. It takes the user at the given index and resolves a linked
 * name from the current teacher, student and parent lists. It then passes AccountCard action
 * objects, each built from that user and one of the shared state holders.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class AccountsScreenItemContent(
    private val items: List<AppUser>,
    private val myUid: String,
    private val teachers: MutableState<List<Teacher>>,
    private val students: MutableState<List<Student>>,
    private val parents: MutableState<List<Parent>>,
    private val linking: MutableState<AppUser?>,
    private val permissionsFor: MutableState<AppUser?>,
    private val resetting: MutableState<AppUser?>,
    private val removing: MutableState<AppUser?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Index must lie within items, or this throws.
        val user = items[index]
        // Reading these three state values makes the row recompose when any of those lists change.
        val linkedName = linkedNameOf(user, teachers.value, students.value, parents.value)
        // Keyed on user, so the action objects are rebuilt only when this row shows a different
        // user.
        val onLink = remember(user) { LinkAccountAction(user, linking) }
        val onPermissions = remember(user) { SetPermissionForAction(user, permissionsFor) }
        val onReset = remember(user) { ResetAccountAction(user, resetting) }
        // The signed-in user cannot remove their own account
        val onRemove: (() -> Unit)? =
            if (user.uid == myUid) null else remember(user) { RemoveAccountAction(user, removing) }
        AccountCard(user, linkedName, onLink, onPermissions, onReset, onRemove)
    }
}
