/*
 * Shows one certificate in a Compose alert dialog, with actions to open its verification link,
 * optionally check it in-app, and, for managers, flip its revoked flag or delete it.
 * CertificateDialog gathers the context, a coroutine scope and an arming flag, and hands them to
 * the scrollable body. Each management button launches a repository call on that scope and calls
 * onChanged only after the call returns. The arming flag is plain Compose state, read and written
 * through two small helpers.
 */
package com.example.alienglishschool

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Scrollable body of the certificate dialog: the certificate itself, a button
// that opens its verification page and, for managers, revoke and delete buttons.
// Deleting needs two taps: the first one only arms the button.
@Composable
private fun CertificateDialogColumnContent(
    certificate: Certificate,
    context: Context,
    canManage: Boolean,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    deleteArmed: MutableState<Boolean>,
    onVerify: (() -> Unit)?,
) {
    Column(
        modifier = Modifier.peyvVerticalScroll(),
    ) {
        CertificateFace(certificate)
        Spacer(Modifier.height(space12))

        val openLabel = stringResource(R.string.cert_open_online)
        // Keyed on the certificate, so the cached lambda is rebuilt when a different certificate
        // is shown and never opens the previous code's URL.
        val openAction = remember(context, certificate) {
            { peyvOpenUrl(context, CertificateRepository.verifyUrl(certificate.code)) }
        }
        PeyvSecondaryButton(
            openLabel,
            openAction,
            Modifier.fillMaxWidth(),
        )
        // Where the screen shows the verify screen, the certificate's code can be checked in-app.
        if (onVerify != null) PeyvTertiaryButton(stringResource(R.string.verify_title), onVerify, color = peyvPurple)

        if (canManage) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val revokeLabel = stringResource(
                    if (certificate.revoked) R.string.cert_restore else R.string.cert_revoke,
                )
                // Keyed on the certificate so the captured revoked value is current: for a revoked
                // certificate the tap calls setRevoked(id, false), which is why the label reads
                // restore. If setRevoked throws, onChanged is never reached.
                val revokeAction: () -> Unit = remember(scope, certificate, onChanged) {
                    {
                        scope.launch {
                            CertificateRepository.setRevoked(certificate.id, !certificate.revoked)
                            onChanged()
                        }
                    }
                }
                PeyvTertiaryButton(
                    revokeLabel,
                    revokeAction,
                )
                // Taking all spare width pushes the delete button to the far end of the row, away
                // from revoke.
                Spacer(Modifier.weight(1f))
                // Reading the state during composition makes the label switch to the short confirm
                // text as soon as the first tap arms it.
                val deleteLabel = stringResource(
                    if (isDeleteArmed(deleteArmed)) R.string.delete_confirm_short else R.string.delete,
                )
                val deleteColor = peyvDanger
                // The lambda is not keyed on the flag. It reads the flag through the shared state
                // object when tapped, so it always sees the current armed value.
                val deleteAction: () -> Unit = remember(scope, certificate, onChanged) {
                    {
                        if (!isDeleteArmed(deleteArmed)) {
                            setDeleteArmed(deleteArmed, true)
                        } else {
                            scope.launch {
                                CertificateRepository.delete(certificate.id)
                                onChanged()
                            }
                        }
                    }
                }
                PeyvTertiaryButton(
                    deleteLabel,
                    deleteAction,
                    color = deleteColor,
                )
            }
        }
    }
}

// OK button that closes the certificate dialog.
@Composable
private fun CertificateDialogConfirmButton(onDismiss: () -> Unit) {
    PeyvTertiaryButton(
        stringResource(R.string.ok),
        onDismiss,
        color = peyvPurple,
    )
}

/**
 * Reading through the MutableState makes the caller's composition track the flag.
 */
private fun isDeleteArmed(state: MutableState<Boolean>): Boolean = state.value

private fun setDeleteArmed(state: MutableState<Boolean>, armed: Boolean) {
    state.value = armed
}

// The certificate dialog: the body above and the OK button. [showVerification] shows the revoke
// and delete controls; [onReissue] runs once either has changed the certificate.
@Composable
internal fun CertificateDialog(
    certificate: Certificate,
    showVerification: Boolean,
    onClose: () -> Unit,
    onReissue: () -> Unit,
    onVerify: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    // The scope belongs to the dialog's composition, so repository calls still pending when the
    // dialog leaves composition are cancelled.
    val scope = rememberCoroutineScope()
    // Keyed on the certificate, so a different certificate starts disarmed. Arming the delete for
    // one certificate never carries over to the next.
    val deleteArmed = remember(certificate) { mutableStateOf(false) }
    // Tapping outside the dialog or pressing back closes it the same way as the OK button does.
    AlertDialog(
        onDismissRequest = onClose,
        modifier = peyvDialogEnter(),
        text = { CertificateDialogColumnContent(certificate, context, showVerification, scope, onReissue, deleteArmed, onVerify) },
        confirmButton = { CertificateDialogConfirmButton(onClose) },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface,
    )
}
