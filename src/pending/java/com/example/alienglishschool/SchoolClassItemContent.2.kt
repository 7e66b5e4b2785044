/*
 * Draws one SchoolClass as a full-width card showing its name. A tap launches buildForClass in the
 * supplied coroutine scope and hands it the shared loading, openClass and rows states along with
 * the class. This item passes those states on without reading them.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SchoolClassItemContent(
  private val items: List<SchoolClass>,
  private val coroutineScope: CoroutineScope,
  private val loading: MutableState<Boolean>,
  private val openClass: MutableState<SchoolClass?>,
  private val rows: MutableState<List<ProgressRow>>,
) : @Composable
    LazyItemScope.(index: Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // items[index] throws if index is out of range. The click lambda is remembered with
    // coroutineScope and cls as keys, so a new one is built only when either of them changes.
    val cls = items[index]
    // Tapping a class card loads the progress rows for that class.
    PeyvCard(
      Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
      remember<() -> Unit>(coroutineScope, cls) {
        { coroutineScope.launch { buildForClass(loading, openClass, rows, cls) } }
      },
    ) {
      Text(
        cls.name,
        color = peyvInk,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
      )
    }
  }
}
