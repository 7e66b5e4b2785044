/*
 * Draws one school-class row of a lazy list as a clickable full-width PeyvCard. The card's click
 * runs an OpenClassAction that receives the shared loading, open-class and exam-list state.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * callable class instead of a capturing lambda for the school [items] itemContent.
 * The click callback is remembered per scope and class.
 */
private class SchoolClassItemContent(
    private val items: List<SchoolClass>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val openClass: MutableState<SchoolClass?>,
    private val exams: MutableState<List<Exam>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must fall within items; an index outside it throws IndexOutOfBoundsException.
        val sc = items[index]
        val onClick = remember(scope, sc) {
            OpenClassAction(scope, sc, loading, openClass, exams)
        }
        // The bottom padding of peyvCardGap spaces the stacked cards apart, and
        // SchoolClassCardContent fills the card.
        PeyvCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = peyvCardGap),
            onClick = onClick
        ) { SchoolClassCardContent(sc) }
    }
}
