/*
 * Saves the class's non-blank scores under the selected grade type, then marks the save finished.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

private suspend fun saveGrades(
    cls: SchoolClass,
    scores: MutableState<Map<String, String>>,
    type: MutableState<String>,
    saving: MutableState<Boolean>,
    saved: MutableState<Boolean>,
) {
    // Blank entries are dropped, and text that fails to parse, such as "8,5", is saved as 0.0.
    val filled =
        scores.value.filterValues { it.isNotBlank() }.mapValues { it.value.toDoubleOrNull() ?: 0.0 }
    GradeRepository.saveScores(cls.id, type.value, filled)
    saving.value = false
    saved.value = true
}
