/*
 * Builds and displays certificates. generateCertificateCode makes a unique-looking code from the
 * current time plus eight SecureRandom characters. CertificateVerifyScreen looks a code up through
 * CertificateRepository.verify and shows one of three outcomes: nothing yet, a verdict card, or a
 * not-found card. CertificateFace draws the printable certificate, with a QR of
 * CertificateRepository.verifyUrl for the certificate's code, so a scan can feed that code back
 * into verification.
 */
package com.example.alienglishschool

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.security.SecureRandom
import kotlin.text.isBlank

/**
 * Navy, Navy2 and Gold are used only by CertificateFace, which keeps a fixed white palette
 * regardless of the app theme.
 */
private val Navy = Color(0xFF1B2452)
private val Navy2 = Color(0xFF28346E)
private val Gold = Color(0xFF11212D)

// ─── Certificate code ────────────────────────────────────────────────────────

private val certificateCodeRandom = SecureRandom()

/** Random + time-mixed so codes can’t be guessed or enumerated. */
fun generateCertificateCode(): String {
    // Base-36 millisecond stamp, so it changes every millisecond; for example 46656 ms renders as
    // "1000".
    val stamp = System.currentTimeMillis().toString(36)
    // Eight characters, each picked independently with the shared SecureRandom, form the
    // unguessable part of the code.
    val rand = (1..8).map {
        "abcdefghijklmnpqrstuvwxyz23456789"[certificateCodeRandom.nextInt(32)]
    }.joinToString("")
    // Uppercasing applies to the stamp and the random part alike, so a code looks like
    // PEYV-<STAMP>-<8 CHARS> in capitals only.
    return "PEYV-$stamp-$rand".uppercase()
}

// ─── Verify screen (public, scanned from the QR) ─────────────────────────────

@Composable
fun CertificateVerifyScreen(initialCode: String?, onBack: () -> Unit) {
    val context = LocalContext.current
    // The field is seeded once from initialCode; because remember has no key, a later initialCode
    // does not overwrite what the user typed.
    var code by remember { mutableStateOf(initialCode ?: "") }
    // Three states: not searched yet (searched false), not found (null), found.
    var searched by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<Certificate?>(null) }
    var checking by remember { mutableStateOf(false) }

    // Shared by the button and the launch effect, so a scanned code and a typed code take the same
    // path.
    fun verify() {
        // A blank code only shows a toast; checking stays false and no repository call is made.
        if (code.isBlank()) { Toast.makeText(context, R.string.error_empty_fields, Toast.LENGTH_SHORT).show(); return }
        checking = true
        // The callback sets result before searched, then clears checking. Until it fires, an
        // earlier verdict stays on screen while the button shows its loading state.
        CertificateRepository.verify(code) { result = it; searched = true; checking = false }
    }
    // A code arriving from a scanned QR verifies straight away.
    LaunchedEffect(initialCode) { if (!initialCode.isNullOrBlank()) verify() }

    PeyvScreen(title = stringResource(R.string.verify_title), onBack = onBack) {
        Column(Modifier.peyvVerticalScroll()) {
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(
                code, { code = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.verify_code)) }, colors = peyvFieldColors(),
            )
            Spacer(Modifier.height(10.dp))
            PeyvPrimaryButton(
                stringResource(if (checking) R.string.verifying else R.string.verify_confirm),
                ::verify, Modifier.fillMaxWidth(), loading = checking,
            )
            Spacer(Modifier.height(16.dp))

            // A local copy lets the when branches smart-cast, which the delegated state property
            // would not allow.
            val r = result
            when {
                // searched stays false until the first callback, so an empty result before any
                // lookup is not shown as "invalid".
                !searched -> Unit   // not searched yet
                // A found, unrevoked certificate gets the success card.
                r != null && !r.revoked -> VerdictCard(success = true, r, stringResource(R.string.verify_valid))
                // Reached only for found certificates that are revoked, which get the
                // danger-bordered card.
                r != null -> VerdictCard(success = false, r, stringResource(if (r.revoked) R.string.verify_revoked else R.string.verify_ok))
                else -> Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = cardColors(),
                ) {
                    // The not-found case has no certificate to show, so it is only a centred
                    // danger-coloured message.
                    Box(Modifier.padding(24.dp).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text(stringResource(R.string.verify_invalid), color = peyvDanger, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Shared by the verdict card and the not-found card so both sit on the same surface colour.
 */
@Composable
private fun cardColors() = CardDefaults.cardColors(containerColor = peyvSurface)

@Composable
private fun VerdictCard(success: Boolean, cert: Certificate, headline: String) {
    // The 2dp border colour repeats the verdict, alongside the icon below.
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = cardColors(),
        border = BorderStroke(2.dp, if (success) peyvSuccess else peyvDanger),
    ) {
        Column(
            Modifier.padding(18.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // large icon, not just colour — never colour alone
            Icon(
                if (success) Icons.Filled.CheckCircle else Icons.Filled.Cancel,
                contentDescription = null,
                tint = if (success) peyvSuccess else peyvDanger,
            )
            Spacer(Modifier.height(6.dp))
            Text(headline, color = peyvInk, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(6.dp))
            // The student and course names come straight from the certificate, so the viewer can
            // match the verdict to a person and course.
            Text(cert.studentName, color = peyvInkMuted, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(cert.courseName, color = peyvPurpleDeep, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(4.dp))
            // issuedAt is first reduced by dateStampOf, then formatted by peyvDisplayDate, the
            // same path CertificateFace uses for its date.
            Text("${stringResource(R.string.cert_date)}: ${peyvDisplayDate(dateStampOf(cert.issuedAt))}", color = peyvInkFaint, fontSize = 12.sp)
            CertificateCodeText(cert)
        }
    }
}

// ─── Printable certificate face ──────────────────────────────────────────────

@Composable
internal fun CertificateFace(cert: Certificate) {
    // Modifier order builds a double frame: white fill, 3dp navy border, a 6dp inset, then a thin
    // 1dp inner border, then inner padding for the content.
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(3.dp, Navy, RoundedCornerShape(8.dp))
            .padding(6.dp)
            .border(1.dp, Gold, RoundedCornerShape(4.dp))
            .padding(horizontal = 14.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Ltr {
            Text(stringResource(R.string.app_name), color = Gold, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            stringResource(R.string.cert_heading),
            color = Navy,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        Text(stringResource(R.string.cert_given), color = Color(0xFF5A6275), fontSize = 12.sp)
        Text(
            cert.studentName,
            color = Navy2,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
        // These two spacers add up to 10dp between the name and the "for" line.
        Spacer(Modifier.height(4.dp))
        Spacer(Modifier.height(6.dp))
        Text(stringResource(R.string.cert_for), color = Color(0xFF5A6275), fontSize = 12.sp)
        Text(
            cert.courseName,
            color = Color(0xFF1A1F29),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(10.dp))
        // Any fact whose field is blank is skipped, so the row can hold zero to three entries.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Only the facts the certificate actually carries are shown.
            if (!cert.levelText.isBlank()) Fact(stringResource(R.string.cert_level), cert.levelText)
            if (!cert.grade.isBlank()) Fact(stringResource(R.string.cert_grade), cert.grade)
            // Hours go through peyvNumerals before display, unlike level and grade, which are
            // shown as stored.
            if (!cert.hours.isBlank()) Fact(stringResource(R.string.cert_hours), peyvNumerals(cert.hours))
        }
        Spacer(Modifier.height(6.dp))
        // The issue date is always shown, outside the row, since it does not depend on optional
        // fields.
        Fact(stringResource(R.string.cert_date), peyvDisplayDate(dateStampOf(cert.issuedAt)))
        Spacer(Modifier.height(12.dp))
        // The QR encodes the verify URL built from the certificate code, drawn at 110dp in navy.
        PeyvQrCode(CertificateRepository.verifyUrl(cert.code), Modifier, 110.dp, Navy, true)
        Text(stringResource(R.string.cert_scan), color = Color(0xFF5A6275), fontSize = 10.sp)
        Ltr {
            Text(
                cert.code,
                color = Navy,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.5.sp,
            )
        }
        // A revoked certificate still renders in full, with a large danger-coloured revoked line
        // added at the bottom.
        if (cert.revoked) {
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.cert_revoked), color = peyvDanger, fontSize = 18.sp, fontWeight = FontWeight.Black)
        }
    }
}
