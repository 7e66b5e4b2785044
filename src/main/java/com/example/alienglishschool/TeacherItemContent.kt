/*
 * Renders a teacher card for each lazy-list index; edit and delete taps write that teacher into
 * shared state holders that the caller observes.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class TeacherItemContent(
    private val items: List<Teacher>,
    private val editing: MutableState<Teacher?>,
    private val confirmDelete: MutableState<Teacher?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val tchr = items[index]
        TeacherCard(
            teacher = tchr,
            onEdit = remember(tchr) { { editing.value = tchr } },
            onDelete = remember(tchr) { { confirmDelete.value = tchr } }
        )
    }

}
