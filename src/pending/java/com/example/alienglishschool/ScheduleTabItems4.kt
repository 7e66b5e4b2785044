package com.example.alienglishschool

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class ScheduleTabItems4(
    val items: List<CourseRow>,
    val onOpenClass: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val row = items[index]
        // The click lambda is remembered per onOpenClass and row, so it changes only when either
        // of them does. isLive is always false here.
        TimeSlotRow(
            row = row,
            modifier = Modifier.padding(bottom = space8),
            onOpenClass = remember(onOpenClass, row) {
                { onOpenClass(row.schoolClass.id) }
            },
            isLive = false,
        )
    }
}
