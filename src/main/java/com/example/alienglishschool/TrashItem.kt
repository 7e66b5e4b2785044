/*
 * Renders one trash group as a card in a lazy list that staggers in by its index, handing the
 * group, its days left and the shared purge, busy and list state down to TrashItemContent.
 */
package com.example.alienglishschool

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.TrashItem(
    index: Int,
    items: List<TrashGroup>,
    context: Context,
    isAdmin: Boolean,
    scope: CoroutineScope,
    restoredText: String,
    failedText: String,
    purging: MutableState<TrashGroup?>,
    busy: MutableState<String>,
    groups: MutableState<List<TrashGroup>>,
) {
    // For daysLeft, 36 hours left gives 129_600_000 / 86_400_000 = 1, plus 1 gives 2.
    val group = items[index]
    // Whole days left until the group expires, never negative.
    val daysLeft = ((group.expiresAt - System.currentTimeMillis()) / 86_400_000L + 1)
        .coerceAtLeast(0L)
    PeyvCard(
        modifier = Modifier
            .padding(bottom = space8)
            .peyvStaggerIn(index),
    ) {
        TrashItemContent(
            daysLeft, group, isAdmin, purging, busy, groups, scope, context,
            restoredText, failedText,
        )
    }
}
