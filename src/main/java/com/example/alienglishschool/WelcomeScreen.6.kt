/*
 * Shows a dialog that tells the user how to register and lists the admin's contact details, all
 * read from string resources. The email and phone rows get click handlers only when their resource
 * values are non-blank. The email handler opens a mail app with the register title as the subject.
 * The phone handler opens the dialer with the number reduced to digits and plus signs. Both
 * launches run inside runCatching, so a missing handler app leaves the dialog open and shows no
 * error.
 */
package com.example.alienglishschool

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

// Admin contact dialog: its title, its scrollable body with the admin's name,
// email and phone rows, and its OK button.
@Composable
internal fun AdminDialog(onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // This value is read once because it is used twice: as the dialog title and as the subject of
    // the email sent to the mail app.
    val sendSubject = stringResource(R.string.register_title)
    val adminName = stringResource(R.string.admin_name)
    val adminEmail = stringResource(R.string.admin_email)
    val adminPhone = stringResource(R.string.admin_phone)
    // Passed as the placeholder for all three contact rows.
    val notSet = stringResource(R.string.not_set)
    // Tapping outside the dialog and pressing OK both call onDismiss, so the caller decides
    // whether the dialog goes away.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { PeyvTertiaryButton(stringResource(R.string.ok), onDismiss) },
        title = {
            Text(sendSubject, style = peyvCardTitleStyle)
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(stringResource(R.string.register_body), style = peyvBodyStyle)
                Spacer(Modifier.height(space12))
                Text(stringResource(R.string.register_body2), style = peyvBodyStyle)
                Spacer(Modifier.height(space16))
                PeyvSectionHeader(stringResource(R.string.admin_section))
                Spacer(Modifier.height(space8))
                // The name row only displays its value, because onClick is null even when a name
                // is set.
                ContactRow(
                    label = stringResource(R.string.admin_name_label),
                    value = adminName,
                    placeholder = notSet,
                    ltr = false,
                    onClick = null,
                )
                Spacer(Modifier.height(space8))
                // The email handler is remembered against ctx, the address and the subject, so a
                // new lambda is built only when one of them changes.
                ContactRow(
                    label = stringResource(R.string.email),
                    value = adminEmail,
                    placeholder = notSet,
                    // No click action when no address is set
                    onClick = if (adminEmail.isBlank()) null else remember<() -> Unit>(ctx, adminEmail, sendSubject) {
                        {
                            // If no app can handle the mailto intent, startActivity throws and
                            // runCatching drops the exception, so the tap does nothing.
                            runCatching {
                                ctx.startActivity(
                                    Intent(
                                        Intent.ACTION_SENDTO,
                                        Uri.parse("mailto:$adminEmail"),
                                    ).putExtra(Intent.EXTRA_SUBJECT, sendSubject),
                                )
                            }
                        }
                    },
                )
                Spacer(Modifier.height(space8))
                ContactRow(
                    label = stringResource(R.string.student_phone),
                    value = adminPhone,
                    placeholder = notSet,
                    // No click action when no number is set
                    onClick = if (adminPhone.isBlank()) null else remember<() -> Unit>(ctx, adminPhone) {
                        {
                            runCatching {
                                // Keeps only digits and '+', so '+1 (555) 123-4567' becomes
                                // '+15551234567' before it goes into the tel: URI.
                                val cleaned = adminPhone.filter { it.isDigit() || it == '+' }
                                ctx.startActivity(
                                    Intent(Intent.ACTION_DIAL, Uri.parse("tel:$cleaned")),
                                )
                            }
                        }
                    },
                )
            }
        },
        modifier = peyvDialogEnter(),
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface,
    )
}
