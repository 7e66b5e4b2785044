/*
 * Renders one lesson of a lazy list as a NewLessonRow labelled with its class name, and opens that
 * class's lessons on click.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class HomeTabLessonItem(
    private val items: List<Lesson>,
    private val courses: List<CourseRow>,
    private val onOpenLessons: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val lesson = items[index]
        // Uses the name of the first course whose class id matches the lesson's, searched on each
        // composition; with no match the label is empty.
        val cname = courses.firstOrNull { it.schoolClass.id == lesson.classId }?.schoolClass?.name ?: ""
        NewLessonRow(
            lesson = lesson,
            className = cname,
            modifier = Modifier
                .padding(bottom = space8)
                .peyvStaggerIn(index, lesson.id),
            onClick = { onOpenLessons(lesson.classId) }
        )
    }
}
