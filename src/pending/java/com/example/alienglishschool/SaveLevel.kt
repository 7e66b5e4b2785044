/*
 * Saves the edited level, closes the editor by clearing editing, then reloads the levels and
 * students into shared state.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

private suspend fun saveLevel(
    updated: Level,
    editing: MutableState<Level?>,
    loading: MutableState<Boolean>,
    levels: MutableState<List<Level>>,
    byLevel: MutableState<Map<String, List<Student>>>
) {
    LevelRepository.save(updated)
    editing.value = null
    reload(loading, levels, byLevel)
}
