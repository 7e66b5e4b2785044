/*
 * Loads one student's record, certificates and the level list when the screen opens, then hands
 * the remembered state holders to certificatesContent and the two dialogs, which share them. The
 * certificate dialog shows while a certificate is selected, and the student card dialog shows only
 * once a student has loaded.
 */
package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/**
 * A student's certificates: the own student card on top, then the certificates; a tap opens one.
 * [studentId] given (a parent's child) shows that student's, otherwise the signed-in student's.
 */
@Composable
fun MyCertificatesScreen(onBack: () -> Unit = {}, studentId: String = "") {
    val student = remember { mutableStateOf<Student?>(null) }
    val detailsOpen = remember { mutableStateOf(false) }
    // Starts true, so the first frame, drawn before the effect runs, is already marked as loading.
    val loading = remember { mutableStateOf(true) }
    val certificates = remember { mutableStateOf<List<Certificate>>(emptyList()) }
    val selectedCertificate = remember { mutableStateOf<Certificate?>(null) }
    val levels = remember { mutableStateOf<List<Level>>(emptyList()) }

    // Keyed on studentId: a new id cancels the running load and starts a fresh one.
    LaunchedEffect(studentId) {
        loading.value = true
        // A blank studentId falls back to the signed-in user's own studentId.
        val id = studentId.ifBlank { UserRepository.loadCurrentUser()?.studentId.orEmpty() }
        student.value = StudentRepository.getById(id)
        setMyCertificates(certificates, CertificateRepository.getOf(id))
        setMyLevels(levels, LevelRepository.getAll())
        loading.value = false
    }

    PeyvScreen(stringResource(R.string.menu_my_certificates), onBack) {
        certificatesContent(student, detailsOpen, loading, certificates, selectedCertificate)
    }

    selectedCertificate.value?.let { c ->
        CertificateDialog(
            certificate = c,
            showVerification = false,
            onClose = { setMySelectedCertificate(selectedCertificate, null) },
            onReissue = {},
        )
    }
    // A local copy lets the null check smart-cast, which a state read cannot.
    val s = student.value
    if (detailsOpen.value && s != null) {
        StudentCardDialog(s, levels.value, onDismiss = { dismissMyCertificatesDialog(detailsOpen) })
    }
}
