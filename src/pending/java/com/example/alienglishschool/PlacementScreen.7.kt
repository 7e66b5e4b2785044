/*
 * Defines a private composable dialog for entering a placement result, seeded from a ResultDraft:
 * a level picked from a dropdown, a numeric score and a free-text note. Three remembered strings
 * hold the edits. The dropdown shows a level's label but stores that level's id, and the save
 * button unlocks only once an id is set. On save the score text is parsed to an Int and the three
 * values go to onSave, while the close button and outside taps go to onDismiss.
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
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Left out of the build: a ResultDialog of another design (ResultDraft, hard-coded labels, p2Coral);
// PlacementScreen.6.kt holds the result dialog that is built.
/* ════════════════════════════════════════════════════════════════════════════
 *  result dialog
 * ════════════════════════════════════════════════════════════════════════════ */

/** Enter a placement result: suggested level, score and note. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ResultDialog(initial_sort: ResultDraft, levels: List<Level>,
                         onSave: (String,Int,String) -> Unit, onDismiss: () -> Unit) {
    // The three states are seeded from the draft's group_id, data and level_label. With no
    // remember key, they keep their edits for as long as the dialog stays composed. result_id
    // holds a level id, score_id holds score text filtered by peyvNumberInput, and status holds
    // the note.
    var result_id by remember { mutableStateOf(initial_sort.group_id) }
    var score_id  by remember { mutableStateOf(initial_sort.data) }
    var status by remember { mutableStateOf(initial_sort.level_label) }

    // Confirm is enabled only when a level id is set. It sends that id, the score text parsed with
    // toIntOrNull (0 when empty or unparsable, so "" gives 0) and the note exactly as typed,
    // untrimmed.
    AlertDialog(
        modifier = peyvDialogEnter(),
        title    = { Text("نتیجهٔ مَحَک «${initial_sort.name}»", fontWeight=FontWeight.Black, fontSize=16.sp) },
        containerColor = peyvSurface,
        text = {
            Column {
                // Level
                var exp by remember { mutableStateOf(false) }
                // The picker reports the chosen label; store the matching level's id
                val onChoose: (String) -> Unit = { chosen ->
                    result_id = levels.find { it.label == chosen }?.id ?: ""
                }
                // onExpandedChange ignores the value it is given and just flips exp. A tap on the
                // field therefore opens a closed menu and closes an open one.
                ExposedDropdownMenuBox(expanded=exp, onExpandedChange={ exp = !exp }) {
                    // Maps the stored id back to its label for display. An id that matches no
                    // level in the list shows "—" instead.
                    val selected = levels.find { it.id == result_id }?.label ?: "—"
                    OutlinedTextField(value = selected, onValueChange = {}, readOnly = true,
                        label = { Text("سطح پیشنهادی") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(exp) },
                        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth())
                    // Choosing an item goes through onChoose, which looks the level up again by
                    // label rather than using the item directly. If two levels share a label, the
                    // first one's id is stored. The menu closes right after the choice.
                    ExposedDropdownMenu(expanded=exp, onDismissRequest={ exp = false }) {
                        levels.forEach { level ->
                            DropdownMenuItem(text={ Text(level.label, fontWeight=FontWeight.Bold) },
                                onClick={ onChoose(level.label); exp = false })
                        }
                    }
                }

                Spacer(Modifier.height(space12))

                // Score
                OutlinedTextField(value = score_id, onValueChange = { new ->
                    score_id = peyvNumberInput(new)
                }, singleLine=true,
                    label = { Text("نمره‌  from 320 (number)") })

                Spacer(Modifier.height(8.dp))

                // note
                OutlinedTextField(value = status, onValueChange = { status = it },
                    label = { Text("توضیح (شرح سطح ...)") },
                    modifier = Modifier.fillMaxWidth(), minLines = 2)

                Spacer(Modifier.height(6.dp))
                Text("بعد از ذخیره، اگر این نفر در کاربرگ ثبت‌نام یافت شود، «ثبت‌نام» او ✓ میشود و" +
                        " سطح/نمره در کارنامهٔ او هم به‌روز می‌گردد.",
                    fontSize=10.5.sp, color=peyvInkFaint)
            }
        },
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(result_id, score_id.toIntOrNull() ?: 0, status) },
                enabled = result_id.isNotBlank()) {
                Text("ذخیره + بازگسترد", fontWeight=FontWeight.Black, color=p2Coral)
            }
        },
        dismissButton  = { TextButton(onClick = onDismiss) { Text("بستن") } }
    )
}
