/*
 * Deletes a practice item's stored media and its record, clears the pending confirmation, then
 * refreshes the shared screen state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

suspend fun deletePracticeItem(
    item: PracticeItem,
    confirmDelete: MutableState<PracticeItem?>,
    childId: String,
    loading: MutableState<Boolean>,
    user: MutableState<AppUser?>,
    levels: MutableState<List<Level>>,
    items: MutableState<List<PracticeItem>>,
) {
    // The stored file is found by the item's url and the record by its id, so both must be set.
    PracticeStorage.delete(item.url)
    PracticeRepository.delete(item.id)
    confirmDelete.value = null
    reload(childId, loading, user, levels, items)
}
