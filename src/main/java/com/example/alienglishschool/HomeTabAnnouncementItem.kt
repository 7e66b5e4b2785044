/*
 * Draws the announcement at a list index, labelled with the name of the first course whose class
 * id matches the announcement's class id.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class HomeTabAnnouncementItem(
    val items: List<Announcement>,
    val courses: List<CourseRow>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val ann = items[index]
        // With no matching course, or a null class name, the label is an empty string.
        val className = courses.firstOrNull { it.schoolClass.id == ann.classId }?.schoolClass?.name.orEmpty()
        AnnouncementRow(
            ann = ann,
            className = className,
            modifier = Modifier.padding(bottom = space8).peyvStaggerIn(index),
        )
    }
}
