/*
 * Builds the certificates screen as one composable whose remembered state holders are shared with
 * a body composable and three dialogs. A one-time effect fills the certificate, student, class and
 * level lists through a reload helper, which the save and reissue callbacks call again in the
 * composition's coroutine scope. While a verify code is set, the verify screen replaces everything
 * else; otherwise the scaffold and body are drawn, followed by whichever dialogs their state
 * enables.
 */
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
    val scope = rememberCoroutineScope()
    // The tab shown, 0 certificates or 1 student cards; the body's tab row sets it.
    val count = remember { mutableStateOf(0) }
    val certs = remember { mutableStateOf<List<Certificate>>(emptyList()) }
    val students = remember { mutableStateOf<List<Student>>(emptyList()) }
    val classes = remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    val levels = remember { mutableStateOf<List<Level>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    var showIssue by remember { mutableStateOf(false) }
    val selectedCertificate = remember { mutableStateOf<Certificate?>(null) }
    val selectedStudent = remember { mutableStateOf<Student?>(null) }
    // A code opened from a certificate's dialog shows the verify screen instead of the list.
    var verifyCode by remember { mutableStateOf<String?>(null) }

    // Passes the state holders themselves rather than their values, so the top-level reload can
    // write the loading flag and all four lists.
    suspend fun reload() {
        reload(loading, certs, students, classes, levels)
    }

    // Keyed on Unit, so the load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        reload()
    }

    verifyCode?.let { code ->
        CertificateVerifyScreen(initialCode = code, onBack = { verifyCode = null })
        // Returning early skips the scaffold and dialogs; because the state stays remembered,
        // clearing the code on back restores the list as it was.
        return
    }

    PeyvScreenWithFab(
        title = stringResource(R.string.cert_title),
        fabIcon = Icons.Filled.Add,
        fabLabel = stringResource(R.string.cert_issue),
        onFab = { showIssue = true },
        onBack = onBack,
        // The issue button is only shown while count is 0
        fabVisible = count.value == 0
    ) {
        CertificatesScreenBody(
            selectedTab = count,
            loading = loading,
            certificates = certs,
            selectedCertificate = selectedCertificate,
            students = students,
            selectedStudent = selectedStudent,
            levels = levels
        )
    }

    if (showIssue) {
        IssueCertificateDialog(
            students = students.value,
            classes = classes.value,
            levels = levels.value,
            onDismiss = { showIssue = false },
            onSaved = { c ->
                scope.launch {
                    showIssue = false
                    // Selecting the new certificate before reloading opens its dialog as soon as
                    // the issue dialog closes.
                    selectedCertificate.value = c
                    reload()
                }
            }
        )
    }

    // Read into a local so the null check smart-casts and the callbacks below capture this
    // certificate even after the selection is cleared.
    val current = selectedCertificate.value
    if (current != null) {
        CertificateDialog(
            certificate = current,
            showVerification = true,
            onClose = { selectedCertificate.value = null },
            onReissue = {
                scope.launch {
                    selectedCertificate.value = null
                    reload()
                }
            },
            onVerify = {
                selectedCertificate.value = null
                verifyCode = current.code
            }
        )
    }

    val studentSelected = selectedStudent.value
    if (studentSelected != null) {
        StudentCardDialog(
            student = studentSelected,
            levels = levels.value,
            onDismiss = { selectedStudent.value = null }
        )
    }
}
