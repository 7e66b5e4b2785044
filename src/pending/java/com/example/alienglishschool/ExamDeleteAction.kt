/*
 * Deletes the exam, clears the confirmation state, then reloads exams for the open class, if there
 * is one.
 */
package com.example.alienglishschool

private class ExamDeleteAction(
    private val exam: Exam,
    private val confirmDelete: androidx.compose.runtime.MutableState<Exam?>,
    private val openClass: androidx.compose.runtime.MutableState<SchoolClass?>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val exams: androidx.compose.runtime.MutableState<List<Exam>>
) {
    suspend fun run() {
        // If the delete throws, the confirmation stays set and no reload runs.
        ExamRepository.delete(exam.id)
        confirmDelete.value = null
        // The open class is read after the delete resumes, so a class closed in the meantime is
        // not reloaded.
        openClass.value?.let { loadExams(loading, openClass, exams, it) }
    }
}
