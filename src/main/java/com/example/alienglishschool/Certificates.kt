/*
 * Shows one certificate as a clickable list card and provides date helpers that convert between
 * epoch millis and yyyy-MM-dd strings. CertificateRow lays out two rows: the icon, student name,
 * course and level caption, and a valid or revoked chip, then the issue date with the certificate
 * code pinned to the right edge. dateStampOf turns the stored issuedAt millis into the string that
 * peyvDisplayDate receives, and msOf parses such a string back to millis.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Text colour for the certificate code in CertificateCodeText.
 */
private val Navy = Color(0xFF1B2452)
private val Navy2 = Color(0xFF28346E)
private val Gold = Color(0xFF11212D)

// Formats epoch millis as yyyy-MM-dd; unset (non-positive) values give "".
internal fun dateStampOf(ms: Long): String =
    if (ms <= 0) "" else SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(ms))

// Parses a stored yyyy-MM-dd date to noon of that day; falls back to the current time.
internal fun msOf(stored: String): Long =
    runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(stored)!!.time + 12 * 3_600_000L }
        .getOrDefault(System.currentTimeMillis())

/**
 * Sets the layout direction to left-to-right for the content subtree only, leaving the surrounding
 * layout in the locale's direction.
 */
@Composable
internal fun Ltr(content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr, content = content)

@Composable
fun CertificateRow(certificate: Certificate, onClick: () -> Unit) {
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
        onClick = onClick
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PeyvIconTile(Icons.Outlined.WorkspacePremium, tint = Gold)
            Spacer(Modifier.width(space12))
            // Weight 1 gives this column all the width the icon and chip leave, so the chip stays
            // at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    certificate.studentName,
                    style = peyvBodyStrongStyle
                )
                // Blank parts are dropped before joining, so course "B1 Prep" with an empty level
                // shows "B1 Prep" with no dangling separator.
                Text(
                    listOf(certificate.courseName, certificate.levelText).filter { it.isNotBlank() }
                        .joinToString(" · "),
                    style = peyvCaptionStyle
                )
            }
            // The chip's text and colour both come from the revoked flag, so the two always match.
            PeyvChip(
                text = stringResource(if (certificate.revoked) R.string.cert_revoked else R.string.cert_valid),
                color = if (certificate.revoked) peyvDanger else peyvSuccess
            )
        }
        Spacer(Modifier.height(space8))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An unset or non-positive issuedAt reaches peyvDisplayDate as an empty string.
            Text(
                "${peyvDisplayDate(dateStampOf(certificate.issuedAt))}",
                style = peyvMicroStyle
            )
            // Weight 1 fills the free space, which pushes the code to the right end of the row.
            Spacer(Modifier.weight(1f))
            // The code is forced left-to-right so it keeps its order in right-to-left locales.
            Ltr { CertificateCodeText(certificate) }
        }
    }
}

/** The certificate's code in monospace, as printed on its face. */
@Composable
internal fun CertificateCodeText(cert: Certificate) =
    Text(cert.code, color = Navy, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
