/*
 * Serves as a click callback that restores one trashed group. It marks the group's id as busy,
 * runs the repository restore in the given scope, then clears the busy value and shows a short
 * toast with the result.
 */
package com.example.alienglishschool

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Restores a trashed group; on success it is removed from the shown list.
internal class RestoreGroupAction(
    private val g: TrashGroup,
    private val scope: CoroutineScope,
    private val busy: MutableState<String>,
    private val context: Context,
    private val restoredText: String,
    private val failedText: String,
    private val groups: MutableState<List<TrashGroup>>
) : () -> Unit {
    override fun invoke() {
        busy.value = g.id
        scope.launch {
            val ok = TrashRepository.restore(g.id)
            busy.value = ""
            // Assigning a new filtered list drops every entry with this id, so readers of the
            // state see the change.
            if (ok) groups.value = groups.value.filterNot { it.id == g.id }
            Toast.makeText(context, if (ok) restoredText else failedText, Toast.LENGTH_SHORT).show()
        }
    }
}
