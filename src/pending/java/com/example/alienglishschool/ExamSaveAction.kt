/*
 * Saves the edited exam, clears the editing state, then reloads exams for the open class, if there
 * is one.
 */
package com.example.alienglishschool

private class ExamSaveAction(
    private val updated: Exam,
    private val editing: androidx.compose.runtime.MutableState<Exam?>,
    private val openClass: androidx.compose.runtime.MutableState<SchoolClass?>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val exams: androidx.compose.runtime.MutableState<List<Exam>>
) {
    suspend fun run() {
        // If the save throws, the editing state stays set and no reload runs.
        ExamRepository.save(updated)
        editing.value = null
        // The open class is read after the save resumes, so a class closed in the meantime is not
        // reloaded.
        openClass.value?.let { loadExams(loading, openClass, exams, it) }
    }
}
