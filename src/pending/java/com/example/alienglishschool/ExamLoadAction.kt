/*
 * A no-argument callback that starts loading this class's exams into the shared loading,
 * open-class and exam-list states.
 */
package com.example.alienglishschool

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ExamLoadAction(
    private val scope: CoroutineScope,
    private val cls: SchoolClass,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val openClass: androidx.compose.runtime.MutableState<SchoolClass?>,
    private val exams: androidx.compose.runtime.MutableState<List<Exam>>
) : () -> Unit {
    /**
     * Returns at once: each call launches a new coroutine in the scope, and nothing waits for the
     * load to finish.
     */
    override fun invoke() { scope.launch { loadExams(loading, openClass, exams, cls) } }
}
