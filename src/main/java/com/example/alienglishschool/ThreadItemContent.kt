/*
 * Builds a lazy-list item lambda that draws message i as a Bubble, flagged as own when fromToken
 * equals me.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun threadItemContent(items: List<Message>, me: String): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val m = items[i]
    Bubble(m, m.fromToken == me)
}
