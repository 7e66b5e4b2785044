/*
 * Shows a certificate in an alert dialog with a Close button and a Share action. Close and any
 * outside dismissal both go through onDismiss. Share launches shareCertificate in a coroutine tied
 * to the dialog's composition, and the local sharing flag drives the button's loading label and
 * disabled state. onChanged runs only after a share call that returns without throwing. When
 * office is true, the Share button stays disabled, leaving only viewing and closing.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

private val Navy = Color(0xFF1B2452)

@Composable
private fun CertificateDialog(
    certificate: Certificate,
    office: Boolean,
    onDismiss: () -> Unit,
    onChanged: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered per dialog instance, so it starts as false again if the dialog leaves and
    // re-enters composition.
    var sharing by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Close", color = Navy)
            }
        },
        modifier = peyvDialogEnter(),
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(space4)) {
                CertificateCard(certificate = certificate)

                Text(
                    "Share it anywhere via WhatsApp, Telegram, or save it as a PDF. Accepted as proof of practice on PeyvSys.",
                    color = Color(0xFF5A6275),
                    fontSize = 12.sp
                )

                PeyvDialogConfirm(
                    label = "Share",
                    onConfirm = {
                        sharing = true
                        scope.launch {
                            try {
                                shareCertificate(context, certificate)
                                onChanged()
                            } finally {
                                sharing = false
                            }
                        }
                    },
                    loading = sharing,
                    loadingLabel = "Preparing…",
                    enabled = !sharing && !office,
                    icon = { Icon(Icons.Outlined.Share, null, modifier = Modifier.size(16.dp)) }
                )
            }
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface
    )
}
