/*
 * Shows a student's card in a dialog, with a card code fetched once per student id. While the
 * fetch runs, a single skeleton card fills the dialog. Then it shows the card face built from the
 * code and the student's level label, or a failure message if no code came back.
 */
package com.example.alienglishschool

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Bold monospace text in a fixed light grey with wide letter spacing.
 */
@Composable
private fun cardFaceLabel(text: String) = Text(
    text,
    color = Color(0xFFCCD0CF),
    fontWeight = FontWeight.Bold,
    fontFamily = FontFamily.Monospace,
    letterSpacing = 2.sp
)

// ── Student card ──────────────────

@Composable
internal fun StudentCardDialog(student: Student, levels: List<Level>, onDismiss: () -> Unit) {
    // Null means either "not fetched yet" or "fetch returned nothing", so the loading flag below
    // tells the two apart.
    val code = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    // Fetch the card code once per student
    LaunchedEffect(student.id) {
        code.value = CertificateRepository.studentCardCode(student.id)
        loading.value = false
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        title = { Text(stringResource(R.string.card_heading)) },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface,
        text = {
            val c = code.value
            when {
                // Loading is checked first so a still-null code shows the skeleton, not the
                // failure text.
                loading.value -> PeyvSkeletonCards(count = 1, height = 180.dp)
                // The level label is looked up from the student's levelId within the passed levels
                // list.
                c != null -> StudentCardFace(student, c, LevelRepository.labelOf(levels, student.levelId))
                else -> Text(stringResource(R.string.card_failed), color = peyvDanger)
            }
        },
        confirmButton = { PeyvTertiaryButton(stringResource(R.string.ok), onDismiss, color = peyvPurple) }
    )
}
