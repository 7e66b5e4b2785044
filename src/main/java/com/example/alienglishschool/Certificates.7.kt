package com.example.alienglishschool

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch

// Main composable of the certificates screen: holds its state, starts the initial load
// and opens the issue, certificate and student card dialogs.
@Composable
fun CertificatesScreen(onBack: () -> Unit = {}) {
    // Coroutines launched from dialog callbacks are cancelled when this screen leaves composition.
    val scope = rememberCoroutineScope()
    var count by remember { mutableStateOf(0) }
    var certs by remember { mutableStateOf<List<Certificate>>(emptyList()) }
    var students by remember { mutableStateOf<List<Student>>(emptyList()) }
    var classes by remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    var levels by remember { mutableStateOf<List<Level>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var showIssue by remember { mutableStateOf(false) }
    var selectedCertificate by remember { mutableStateOf<Certificate?>(null) }
    var selectedStudent by remember { mutableStateOf<Student?>(null) }

    suspend fun reload() {
        reloadCertificates(
            setLoading = { loading = it },
            setCertificates = { certs = it },
            setStudents = { students = it },
            setClasses = { classes = it },
            setLevels = { levels = it }
        )
    }

    // The Unit key runs the first load only when the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        reload()
    }

    PeyvScreenWithFab(
        title = stringResource(R.string.cert_title),
        icon = Icons.Filled.Add,
        label = stringResource(R.string.cert_issue),
        onFab = { showIssue = true },
        onBack = onBack,
        // The issue button is only shown while count is 0
        showFab = count == 0
    ) {
        CertificatesContent(
            count = count,
            loading = loading,
            certificates = certs,
            onSelectCertificate = { selectedCertificate = it },
            students = students,
            onClickStudent = { selectedStudent = it },
            levels = levels
        )
    }

    if (showIssue) {
        IssueCertificateDialog(
            students = students,
            classes = classes,
            levels = levels,
            onDismiss = { showIssue = false },
            onIssued = { c ->
                scope.launch {
                    // The issue dialog closes and the new certificate opens before the reload
                    // runs, so the result shows without waiting for the lists to refresh.
                    showIssue = false
                    selectedCertificate = c
                    reload()
                }
            }
        )
    }

    // Copied into a local val because a delegated var cannot be smart-cast to non-null.
    val current = selectedCertificate
    if (current != null) {
        CertificateDialog(
            certificate = current,
            showVerification = true,
            onClose = { selectedCertificate = null },
            onReissue = {
                scope.launch {
                    // Closing the dialog first means it does not stay open over the reload.
                    selectedCertificate = null
                    reload()
                }
            }
        )
    }

    // Same local copy as for the certificate, so the null check can narrow the type.
    val studentSelected = selectedStudent
    if (studentSelected != null) {
        StudentCardDialog(
            student = studentSelected,
            levels = levels,
            onClose = { selectedStudent = null }
        )
    }
}
