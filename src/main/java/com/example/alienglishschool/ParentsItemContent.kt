/*
 * Builds the lazy-list item lambda for one parent: it shows a ParentCard with each child id
 * resolved to the student's full name, or to the raw id when no student matches. The edit, link
 * and delete callbacks only store the parent in shared state holders for the outer UI to act on.
 * Remove-link runs the repository unlink in the given scope and then updates the lists. Callbacks
 * are remembered per parent so that recomposition reuses them.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Item content for the parents list: one ParentCard per parent, with child ids resolved to names.
internal fun parentsItemContent(
    items: List<Parent>,
    scope: CoroutineScope,
    byId: Map<String, Student>,
    editingDelegate: MutableState<Parent?>,
    linkingToDelegate: MutableState<Parent?>,
    loadingDelegate: MutableState<Boolean>,
    parentsDelegate: MutableState<List<Parent>>,
    studentsDelegate: MutableState<List<Student>>,
    confirmDeleteDelegate: MutableState<Parent?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val parent = items[index]
    val names = parent.childIds.map { id -> byId[id]?.fullName ?: id }
    val onEdit = remember(parent) { { editingDelegate.value = parent } }
    val onLinkChild = remember(parent) { { linkingToDelegate.value = parent } }
    val onRemoveLink: (String) -> Unit = remember(scope, parent) {
        { childId ->
            scope.launch {
                // The loading flag covers both repository calls and is cleared only after they
                // finish.
                loadingDelegate.value = true
                // unlinkChild drops the id from parents.childIds and the parent's id from
                // students.parentIds; the lists below change only when it succeeded.
                val unlinked = ParentRepository.unlinkChild(parent.id, childId)
                parentsDelegate.value = parentsDelegate.value.map {
                    if (unlinked && it == parent) it.copy(childIds = it.childIds - childId) else it
                }
                // Students are reloaded because unlinking also changed their parentIds.
                if (unlinked) studentsDelegate.value = StudentRepository.getAll()
                loadingDelegate.value = false
            }
        }
    }
    val onDelete = remember(parent) { { confirmDeleteDelegate.value = parent } }
    ParentCard(parent, names, onEdit, onLinkChild, { i -> onRemoveLink(parent.childIds[i]) }, onDelete)
}
