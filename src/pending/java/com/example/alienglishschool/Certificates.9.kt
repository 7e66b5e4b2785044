/*
 * Holds two screen callbacks that take their state holders as parameters. The first clears editing
 * and then launches certificatesScreenLambda7211 on the given scope with the five form states. The
 * second clears printing.
 */
package com.example.alienglishschool

import kotlinx.coroutines.launch

fun certificatesScreenLambda103(
    scope: kotlinx.coroutines.CoroutineScope,
    editing: androidx.compose.runtime.MutableState<Certificate?>,
    formStudentState: androidx.compose.runtime.MutableState<String>,
    formFatherState: androidx.compose.runtime.MutableState<String>,
    formLevelState: androidx.compose.runtime.MutableState<String>,
    formClassState: androidx.compose.runtime.MutableState<String>,
    formTitleState: androidx.compose.runtime.MutableState<String>
): Unit {
    // Cleared synchronously, before the launched coroutine runs.
    editing.value = null
    scope.launch {
        certificatesScreenLambda7211(formStudentState, formFatherState, formLevelState, formClassState, formTitleState)
    }
}

fun certificatesScreenLambda106(
    printing: androidx.compose.runtime.MutableState<Student?>
): Unit {
    printing.value = null
}
