/*
 * Deletes a term, then closes the confirmation and reloads the list.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

private class DeleteTermAction(
    private val term: Term,
    private val confirmDelete: MutableState<Term?>,
    private val loading: MutableState<Boolean>,
    private val terms: MutableState<List<Term>>,
) {
    suspend operator fun invoke() {
        TermRepository.delete(term.id)
        // Skipped if delete throws, so the confirmation stays open.
        confirmDelete.value = null
        reloadTerms(loading, terms)
    }
}
