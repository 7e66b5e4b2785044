/*
 * Enrolls a student in a class after checking capacity and whether they are already enrolled; each
 * refusal or a failed save sets the matching message and closes the picker. On success it clears
 * the message and passes the shared Compose states to reload so the screen refreshes.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal suspend fun enrollStudent(
    fullMsg: String,
    classId: String,
    student: Student,
    alreadyMsg: String,
    schoolClass: MutableState<SchoolClass?>,
    enrollments: MutableState<List<Enrollment>>,
    message: MutableState<String?>,
    showPicker: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    user: MutableState<AppUser?>,
    allStudents: MutableState<List<Student>>,
    failedMsg: String,
) {
    val c = schoolClass.value
    // A class that isn't loaded yet is treated as having room for 15 students
    val cap = c?.capacity ?: 15
    // The check is `>=`, so a class with capacity 15 and 15 enrollments refuses the sixteenth.
    if (enrollments.value.size >= cap) { message.value = fullMsg; showPicker.value = false; return }
    if (EnrollmentRepository.isEnrolled(classId, student.id)) { message.value = alreadyMsg; showPicker.value = false; return }
    if (!EnrollmentRepository.save(Enrollment(classId = classId, studentId = student.id))) {
        message.value = failedMsg; showPicker.value = false; return
    }
    // The message is cleared here so an earlier refusal does not stay on screen after a successful
    // enrollment.
    showPicker.value = false; message.value = null; reload(classId, loading, user, schoolClass, enrollments, allStudents)
}
