/*
 * Renders one row of a lazy document list: invoking it with an index looks up that document and
 * wraps its card content in a bottom-padded card that is staggered in by the index.
 */
package com.example.alienglishschool

import android.content.Context

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// One document row card, staggered in by its index.
internal class ClassDocumentItemContent(
    private val items: List<ClassDocument>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // List indexing throws for an index outside items, so callers must pass one below its
        // size.
        val d = items[index]
        PeyvCard(
            modifier = peyvStaggerIn(
                Modifier.padding(bottom = space8),
                index,
            ),
            pad = space12,
        ) {
            ClassDocumentCardContent(d, context)
        }
    }
}
