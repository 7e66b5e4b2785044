/*
 * Renders one class-board row for a lazy list: the slot index picks an announcement from items,
 * which is shown inside a full-width PeyvCard with peyvCardGap below it.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class ClassBoardItemContent(
    private val items: List<Announcement>,
    private val canPost: Boolean,
    private val confirmDelete: MutableState<Announcement?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items; an out-of-range index throws here instead of rendering
        // a card.
        val post = items[index]
        PeyvCard(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = peyvCardGap),
        ) {
            ClassBoardCardContent(post, canPost, confirmDelete)
        }
    }
}
