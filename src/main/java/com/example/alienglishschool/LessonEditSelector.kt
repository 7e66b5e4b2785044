/*
 * A callback that puts this lesson into the shared editing state when it is invoked.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class LessonEditSelector(
    private val lesson: Lesson,
    private val editing: MutableState<Lesson?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = lesson
    }
}
