/*
 * Builds a new Lesson for the class and puts it in editing, with its order and teacher fields
 * taken from the loaded class and repositories.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

/** New lesson prefilled from the class and the class's teacher. */
internal class NewLessonLoader(
    private val classId: String,
    private val schoolClass: MutableState<SchoolClass?>,
    private val editing: MutableState<Lesson?>,
) {
    suspend operator fun invoke() {
        // Each orEmpty fallback means a missing class, teacher name or teacher record leaves that
        // field empty instead of null.
        val teacherId = schoolClass.value?.teacherId.orEmpty()
        val order = LessonRepository.nextOrder(classId)
        editing.value = Lesson(
            classId = classId,
            order = order,
            teacherId = teacherId,
            teacherName = schoolClass.value?.teacherName.orEmpty(),
            teacherEmail = TeacherRepository.getById(teacherId)?.email.orEmpty(),
        )
    }
}
