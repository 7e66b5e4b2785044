package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy list item content that draws one [ProgressCard] per progress row.
 */
internal class ProgressRowItemContent(
  private val items: List<ProgressRow>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // index must be below items.size, or the lookup throws before any card is drawn.
    val row = items[index]
    ProgressCard(row)
  }
}
