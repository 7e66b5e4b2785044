/*
 * Deletes the level through the repository, closes the delete confirmation, then reloads the
 * levels and their students into shared state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

private suspend fun deleteLevel(
    level: Level,
    confirmDelete: MutableState<Level?>,
    loading: MutableState<Boolean>,
    levels: MutableState<List<Level>>,
    byLevel: MutableState<Map<String, List<Student>>>
) {
    LevelRepository.delete(level.id)
    confirmDelete.value = null
    reload(loading, levels, byLevel)
}
