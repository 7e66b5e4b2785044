/*
 * Renders one course row of a lazy list as a ClassRow, padded below by peyvCardGap and passed
 * through peyvStaggerIn with its index. The click, files, lessons and board actions each pass the
 * row's class id to their callback; the message action is passed through unchanged, with no id.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ClassesTabCourseItem(
    private val items: List<CourseRow>,
    private val onOpenClass: (String) -> Unit,
    private val onMessage: () -> Unit,
    private val onFiles: (String) -> Unit,
    private val onLessons: (String) -> Unit,
    private val onBoard: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // An index outside items throws.
        val row = items[index]
        ClassRow(
            schoolClass = row.schoolClass,
            teacherName = row.teacherName,
            enrolled = row.enrolled,
            modifier = Modifier
                .padding(bottom = peyvCardGap)
                .peyvStaggerIn(index),
            onClick = { onOpenClass(row.schoolClass.id) },
            onMessage = onMessage,
            onFiles = { onFiles(row.schoolClass.id) },
            onLessons = { onLessons(row.schoolClass.id) },
            onBoard = { onBoard(row.schoolClass.id) }
        )
    }
}
