/*
 * A callback that marks this lesson as the one receiving new content by setting addingTo.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class LessonAddingSelector(
    private val lesson: Lesson,
    private val addingTo: MutableState<Lesson?>,
) : () -> Unit {
    override fun invoke() {
        addingTo.value = lesson
    }
}
