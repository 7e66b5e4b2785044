package com.example.alienglishschool

import androidx.compose.runtime.MutableState

// Loads certificates, students, classes and levels one after another, with the loading flag
// set for the duration.
internal suspend fun reload(
    loading: MutableState<Boolean>,
    certificates: MutableState<List<Certificate>>,
    students: MutableState<List<Student>>,
    classes: MutableState<List<SchoolClass>>,
    levels: MutableState<List<Level>>,
) {
    loading.value = true
    // Each list is published as soon as it loads, so observers may briefly see new certificates
    // beside older students.
    certificates.value = CertificateRepository.getAll()
    students.value = StudentRepository.getAll()
    classes.value = ClassRepository.getAll()
    levels.value = LevelRepository.getAll()
    // Cleared only after all four loads return.
    loading.value = false
}
