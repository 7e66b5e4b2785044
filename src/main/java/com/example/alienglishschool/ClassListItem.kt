/*
 * Draws one row of a lazy list of school classes: the class at the given index is shown by name in
 * a full-width card, and a click writes that class into the shared state holder, which its readers
 * observe.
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

private class ClassListItem(
    private val items: List<SchoolClass>,
    private val openClassDelegate: MutableState<SchoolClass?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val schoolClass = items[index]
        // Keyed on the class, so the same lambda is reused across recompositions until the row's
        // class changes.
        val onClick: () -> Unit = remember(schoolClass) {
            { openClassDelegate.value = schoolClass }
        }
        PeyvCard(
            Modifier
                .fillMaxWidth()
                .padding(bottom = peyvCardGap),
            onClick
        ) {
            Text(text = schoolClass.name)
        }
    }
}
