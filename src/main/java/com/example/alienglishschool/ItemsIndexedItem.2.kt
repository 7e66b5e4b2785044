/*
 * Draws one menu row in a lazy list: it resolves the entry's strings, picks a tint from the
 * palette by index, and passes a remembered navigation callback to MenuRow.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

class ItemsIndexedItem(
    private val items: List<PeyvMenuEntry>,
    private val onNavigate: (String) -> Unit,
    private val entriesInlined: List<PeyvMenuEntry>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val entry = items[index]
        val title = stringResource(entry.titleRes)
        val subtitle = stringResource(entry.subtitleRes)
        val icon = entry.icon
        val tint =
            peyvCoursePalette[index % peyvCoursePalette.size]
        val navigate: () -> Unit =
            remember(onNavigate, entry) { NavigateToEntry(onNavigate, entry) }
        MenuRow(title, subtitle, icon, tint, navigate, modifier = Modifier.peyvStaggerIn(index))
        // There is no divider after the last index of entriesInlined.
        if (index < entriesInlined.lastIndex) {
            PeyvHairline(start = MenuIconDisc + space12 + space8)
        }
    }
}
