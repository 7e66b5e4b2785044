/*
 * Runs three steps in sequence: save, clear editing, then reload the class's lessons and counts
 * through reloadLessons. Each suspending step finishes before the next starts.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

/** Save the lesson, close the editor, and reload this class's lessons. */
internal class LessonSaveAndReload(
    private val updated: Lesson,
    private val editing: MutableState<Lesson?>,
    private val classId: String,
    private val canEdit: Boolean,
    private val lessons: MutableState<List<Lesson>>,
    private val counts: MutableState<Map<String, Int>>,
) {
    suspend operator fun invoke() {
        LessonRepository.saveLesson(updated)
        editing.value = null
        // The reload runs after the save, so the refreshed list reflects the updated lesson.
        reloadLessons(classId, canEdit, lessons, counts)
    }
}
