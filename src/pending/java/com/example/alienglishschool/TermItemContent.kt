/*
 * Draws one lazy-list row by looking up the term at the index and showing a TermCard. Clicking the
 * card opens that term for editing, and its delete action asks for confirmation, both by writing
 * to the shared state holders.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class TermItemContent(
    private val items: List<Term>,
    private val editing: MutableState<Term?>,
    private val confirmDelete: MutableState<Term?>,
) {
    @Composable
    private fun LazyItemScope.invokeCompose(index: Int) {
        val term = items[index]
        TermCard(
            term = term,
            onClick = { editing.value = term },
            onDelete = { confirmDelete.value = term },
        )
    }

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) = scope.invokeCompose(index)
}
