package com.example.alienglishschool

import androidx.compose.runtime.MutableState

/** Toggle: open a lesson, or close it if it's already open. */
internal class LessonOpenToggle(
    private val lesson: Lesson,
    private val openId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // An empty string means no lesson is open, so a second tap collapses it.
        openId.value = if (openId.value == lesson.id) "" else lesson.id
    }
}
