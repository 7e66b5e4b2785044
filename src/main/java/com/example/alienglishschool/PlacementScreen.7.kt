/*
 * Shows a dialog where a teacher enters a numeric mark and a note for one Placement, then hands
 * them to onSave. Both fields live in remembered state seeded from the placement. Score input is
 * filtered through peyvNumberInput. The confirm button parses the score text and passes the score
 * and the trimmed note back, while cancel and outside taps only call onDismiss.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.sp

/* ════════════════════════════════════════════════════════════════════════════
 *  teacher's mark dialog
 * ════════════════════════════════════════════════════════════════════════════ */

@Composable
internal fun MarkDialog(
    placement: Placement,
    onDismiss: () -> Unit,
    onSave: (Int, String) -> Unit
) {
    // A stored score of zero or below starts as an empty field, not "0". So score 0 shows blank
    // and score 15 shows "15". remember has no key, so if a different placement is passed while
    // the dialog stays composed, the fields keep their old text.
    var score by remember { mutableStateOf(if (placement.score>0) placement.score.toString() else "") }
    var note   by remember { mutableStateOf(placement.note) }

    AlertDialog(
        modifier = peyvDialogEnter(),
        title    = lambda2054793192,
        containerColor = peyvSurface,
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(placement.studentName, fontSize=13.sp, color=peyvInkMuted)
                Spacer(Modifier.height(space12))
                Text(stringResource(R.string.placement_mark_explain),
                    fontSize=12.sp, color=peyvInkFaint)
                Spacer(Modifier.height(space12))
                // Every keystroke goes through peyvNumberInput before it is stored. The keyboard
                // asks for digits and gets an English hint locale, whatever the app language.
                OutlinedTextField(value = score, onValueChange = { new -> score = peyvNumberInput(new) },
                    textStyle = peyvLtrFieldStyle,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number,
                        hintLocales = LocaleList(Locale("en"))),
                    singleLine=true, label = lambdaMinus498881670, modifier=Modifier.fillMaxWidth(),
                    colors = peyvFieldColors())
                Spacer(Modifier.height(space12))
                OutlinedTextField(value = note, onValueChange = { note = it },
                    textStyle = peyvFieldStyle,
                    label = lambdaMinus165697245, modifier=Modifier.fillMaxWidth(), minLines = 2,
                    colors = peyvFieldColors())
            }
        },
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = to@{
                // Unparsable or empty score text becomes 0, so an empty score with the note
                // "absent" saves (0, "absent"). The blank check repeats the enabled condition
                // below, so a click never saves two empty fields.
                val gain = score.toIntOrNull() ?: 0
                if (score.isBlank() && note.isBlank()) return@to
                onSave(gain, note.trim())
            }, enabled = score.isNotBlank() || note.isNotBlank(), content = lambdaMinus567783455)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = lambda170753616) }
    )
}
