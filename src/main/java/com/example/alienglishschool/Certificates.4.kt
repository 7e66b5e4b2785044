package com.example.alienglishschool

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
) {
    Column(
        modifier = Modifier.peyvVerticalScroll(),
    ) {
        CertificateFace(certificate)
        Spacer(Modifier.height(space12))

        val openLabel = stringResource(R.string.cert_open_online)
        val openAction = remember(context, certificate) {
            { context.peyvOpenUrl(CertificateRepository.verifyUrl(certificate.code)) }
        }
        PeyvSecondaryButton(
            openLabel,
            openAction,
            Modifier.fillMaxWidth(),
        )

        if (canManage) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val revokeLabel = stringResource(
                    if (certificate.revoked) R.string.cert_restore else R.string.cert_revoke,
                )
                val revokeAction = remember(scope, certificate, onChanged) {
                    {
                        scope.launch {
                            // The new state is the opposite of the revoked flag captured with this
                            // certificate. The remember key renews the lambda when the certificate
                            // changes.
                            CertificateRepository.setRevoked(certificate.code, !certificate.revoked)
                            // onChanged runs only after setRevoked returns, so the caller
                            // refreshes once the change is stored.
                            onChanged()
                        }
                    }
                }
                PeyvTertiaryButton(
                    revokeLabel,
                    revokeAction,
                )
                // The weighted spacer pushes delete to the far end, away from revoke.
                Spacer(Modifier.weight(1f))
                val deleteLabel = stringResource(
                    if (isDeleteArmed(deleteArmed)) R.string.delete_confirm_short else R.string.delete,
                )
                val deleteColor = peyvDanger
                // The lambda reads deleteArmed when tapped rather than when it is built, so it
                // needs no deleteArmed key. Keying on certificate gives each certificate its own
                // lambda.
                val deleteAction = remember(scope, certificate, onChanged) {
                    {
                        // The first tap only arms the button and relabels it. A tap while it is
                        // armed deletes.
                        if (!isDeleteArmed(deleteArmed)) {
                            setDeleteArmed(deleteArmed, true)
                        } else {
                            scope.launch {
                                CertificateRepository.delete(certificate.code)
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
