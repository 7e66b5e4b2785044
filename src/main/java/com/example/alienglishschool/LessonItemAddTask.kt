/*
 * Persists one item, then updates shared state in order: closes the form, refreshes the per-class
 * counts, and reloads items only for the open lesson.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

/** Add a content item to the lesson, close the form, refresh counts + open lesson. */
internal class LessonItemAddTask(
    private val item: LessonItem,
    private val classId: String,
    private val lesson: Lesson,
    private val addingTo: MutableState<Lesson?>,
    private val counts: MutableState<Map<String, Int>>,
    private val openId: MutableState<String>,
    private val items: MutableState<List<LessonItem>>,
) {
    suspend operator fun invoke() {
        // A failed add returns early, so the form stays open and no state changes.
        if (!LessonRepository.addItem(item)) return
        addingTo.value = null
        counts.value = LessonRepository.itemCounts(classId)
        // Items are refetched only when this lesson is open, since the list shows just the open
        // lesson.
        if (openId.value == lesson.id) {
            items.value = LessonRepository.items(classId, lesson.id)
        }
    }
}
