/*
 * Purges one trash group through TrashRepository, updating shared Compose state on success or
 * toasting on failure.
 */
package com.example.alienglishschool

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun purgeTrashGroup(
    group: TrashGroup,
    context: Context,
    failedText: String,
    groups: MutableState<List<TrashGroup>>,
) {
    if (TrashRepository.purge(group.id)) {
        // A new list replaces the state value, so observers recompose.
        groups.value = groups.value.filterNot { it.id == group.id }
    } else {
        Toast.makeText(context, failedText, Toast.LENGTH_SHORT).show()
    }
}
