/*
 * Saves a term, then closes the editor and reloads the list.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

// === Внешние действия кнопок ===

private class SaveTermAction(
    private val updated: Term,
    private val editing: MutableState<Term?>,
    private val loading: MutableState<Boolean>,
    private val terms: MutableState<List<Term>>,
) {
    suspend operator fun invoke() {
        TermRepository.save(updated)
        // Reached only if save returns, so a throwing save leaves the editor open.
        editing.value = null
        reloadTerms(loading, terms)
    }
}
