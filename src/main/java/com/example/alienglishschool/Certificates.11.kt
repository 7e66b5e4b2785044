/*
 * Each function here writes its argument into a caller-owned Compose MutableState, so anything
 * reading that state sees the new value when it next recomposes. No state is held in this file,
 * and the functions can be called in any order. Private setters can be used only within this file,
 * while internal ones are visible across the module.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

private fun setStudentCardText(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setSchoolClasses(state: MutableState<List<SchoolClass>>, classes: List<SchoolClass>) {
    state.value = classes
}

/**
 * The whole list replaces the previous value rather than being merged into it.
 */
internal fun setLevels(state: MutableState<List<Level>>, levels: List<Level>) {
    state.value = levels
}

private fun setCertificates(state: MutableState<List<Certificate>>, certificates: List<Certificate>) {
    state.value = certificates
}

internal fun setStudents(state: MutableState<List<Student>>, students: List<Student>) {
    state.value = students
}

/**
 * These eight setters have identical bodies, so which field each one updates depends only on the
 * state object the caller passes in.
 */
private fun setIssueFieldText1(state: MutableState<String>, text: String) { state.value = text }
private fun setIssueFieldText2(state: MutableState<String>, text: String) { state.value = text }
private fun setIssueFieldText3(state: MutableState<String>, text: String) { state.value = text }
private fun setIssueFieldText4(state: MutableState<String>, text: String) { state.value = text }
private fun setIssueFieldText5(state: MutableState<String>, text: String) { state.value = text }
private fun setIssueFieldText6(state: MutableState<String>, text: String) { state.value = text }
private fun setIssueFieldText7(state: MutableState<String>, text: String) { state.value = text }
private fun setIssueFieldText8(state: MutableState<String>, text: String) { state.value = text }

private fun setMyStudent(state: MutableState<Student>, student: Student) {
    state.value = student
}

internal fun setMyCertificates(state: MutableState<List<Certificate>>, certificates: List<Certificate>) {
    state.value = certificates
}

internal fun setMyLevels(state: MutableState<List<Level>>, levels: List<Level>) {
    state.value = levels
}

/**
 * Passing null clears the selection.
 */
internal fun setMySelectedCertificate(state: MutableState<Certificate?>, certificate: Certificate?) {
    state.value = certificate
}

/**
 * Closes the dialog by passing false to setDetailsOpen instead of writing the state directly.
 */
internal fun dismissMyCertificatesDialog(state: MutableState<Boolean>) {
    setDetailsOpen(state, false)
}

internal fun setSelectedCertificate(state: MutableState<Certificate?>, certificate: Certificate?) {
    state.value = certificate
}

/**
 * Passing null leaves no student selected.
 */
internal fun setSelectedStudent(state: MutableState<Student?>, student: Student?) {
    state.value = student
}
