package com.example.alienglishschool

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class ScheduleTabCourseItem(
    val items: List<CourseRow>,
    val onOpenClass: (String) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val row = items[index]
        // The click lambda is remembered per onOpenClass and row, so it changes only when either
        // of them does. The schedule never marks a class as ended.
        TimeSlotRow(
            row = row,
            modifier = Modifier.padding(bottom = space8),
            onClick = remember(onOpenClass, row) {
                { onOpenClass(row.schoolClass.id) }
            },
        )
    }
}
