/*
 * Adds one swipeable row per school class to a lazy list and wires each row's callbacks to the
 * shared selection, pending-delete, editor and busy holders.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Editing hands the class to onEdit and then clears the selection; a delete request only stores
 * the class in showDelete, leaving the removal itself to whatever reads that holder.
 */
private fun LazyListScope.classListItems(
    classes: MutableState<List<SchoolClass>>,
    onEdit: (SchoolClass) -> Unit,
    selectedClass: MutableState<SchoolClass?>,
    showEditor: MutableState<Boolean>,
    showDelete: MutableState<SchoolClass?>,
    busy: MutableState<Boolean>
) {
    // Rows are keyed by id, so ids must be unique within the list, and Compose keeps each row's
    // state tied to its class when the list changes.
    items(
        items = readClasses(classes),
        key = { it.id }
    ) { schoolClass ->
        SwipeableClassRow(
            sc = schoolClass,
            selectClass = { writeSelectedClass(selectedClass, it) },
            onEditClick = { sc -> onEdit(sc); writeSelectedClass(selectedClass, null) },
            requestDelete = { writePendingClass(showDelete, it) },
            showEditor = showEditor,
            selectedClass = selectedClass,
            showDelete = showDelete,
            busy = busy
        )
    }
}
