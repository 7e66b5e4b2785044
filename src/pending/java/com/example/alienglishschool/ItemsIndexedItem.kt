/*
 * Renders one lesson row of a lazy list from shared mutable state and hands remembered callbacks
 * to LessonCard. A click toggles openId between this lesson's id and null, so at most one lesson
 * is expanded at a time, while a long-click or an edit click writes the id into addingTo or
 * editing.
 */
package com.example.alienglishschool

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ItemsIndexedItem(
    private val items: List<Lesson>,
    private val canEdit: Boolean,
    private val context: Context,
    private val counts: MutableState<Map<String, Int>>,
    private val openId: MutableState<String?>,
    private val itemsState: MutableState<List<Lesson>>,
    private val addingTo: MutableState<String?>,
    private val editing: MutableState<String?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val lesson = items[index]
        // Lessons missing from the counts map show zero.
        val count = counts.value[lesson.id] ?: 0
        val expanded = openId.value == lesson.id
        // Only the open lesson receives the shared itemsState list, and the other rows get an
        // empty list.
        val lessonItems = if (openId.value == lesson.id) itemsState.value else emptyList()
        // Keyed on lesson, so the lambda is rebuilt when this row shows a different lesson.
        val onLessonClick = remember(lesson) { { openId.value = if (openId.value == lesson.id) null else lesson.id } }
        val onLessonLongClick = remember(lesson) { { addingTo.value = lesson.id } }
        val onLessonEditClick = remember(lesson) { { editing.value = lesson.id } }
        // The scroll passes the screen height in pixels, read from the context's display metrics.
        val onBackClick = remember(scope, context) {
            { target: Lesson ->
                scrollTo(scope, target, 1f, context.resources.displayMetrics.heightPixels)
            }
        }
        val onDeleteClick = remember(scope, context, lesson) {
            { deleteLesson(scope, context, lesson, 0) }
        }
        LessonCard(
            lesson = lesson,
            count = count,
            expanded = expanded,
            items = lessonItems,
            canEdit = canEdit,
            index = index,
            onLessonClick = onLessonClick,
            onLessonLongClick = onLessonLongClick,
            onLessonEditClick = onLessonEditClick,
            onBackClick = onBackClick,
            onDeleteClick = onDeleteClick,
        )
    }
}
