/*
 * Renders one course row of a lazy list as a TimeSlotRow, marked ended or not, and opens the class
 * by id on click.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class HomeTabCourseItem(
    private val items: List<CourseRow>,
    private val onOpenClass: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val row = items[index]
        val sc = row.schoolClass
        // A class counts as ended once its end time is before peyvClockTime of now; this check
        // runs again only when the item recomposes.
        val isEnded = sc.endTime < peyvClockTime(System.currentTimeMillis())
        TimeSlotRow(
            row = row,
            isEnded = isEnded,
            modifier = Modifier
                .padding(bottom = space8)
                .peyvStaggerIn(index),
            onClick = { onOpenClass(sc.id) }
        )
    }
}
