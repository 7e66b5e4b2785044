/*
 * Shows a dialog for issuing a certificate. The student, class and level are picked from menus
 * built from the passed lists, and the course title, grade, hours and date are typed in. save()
 * matches the picked labels back to objects, builds a Certificate and stores it on a coroutine.
 * Only the student and a non-blank title are required. While the store runs, busy blocks a second
 * save. On success onSaved receives the certificate with its id set, and on failure an error line
 * appears and the dialog stays open.
 */
package com.example.alienglishschool

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
internal fun IssueCertificateDialog(
    students: List<Student>,
    classes: List<SchoolClass>,
    levels: List<Level>,
    onDismiss: () -> Unit,
    onSaved: (Certificate) -> Unit
) {
    // Scope tied to this dialog's composition; save() launches the repository call in it.
    val scope = rememberCoroutineScope()
    // The three picker states hold display text (full name, class name, level label), not ids;
    // save() matches them back to objects.
    var studentName by remember { mutableStateOf("") }
    var className by remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    var levelLabel by remember { mutableStateOf("") }
    // stamp holds the grade text and number holds the hours text.
    var stamp by remember { mutableStateOf("") }
    var number by remember { mutableStateOf("") }
    // The date is edited as text produced by dateStampOf and turned back into milliseconds by msOf
    // only when saving.
    var dateMillis by remember { mutableStateOf(dateStampOf(System.currentTimeMillis())) }
    // Null means no message; only save() assigns it, either the missing-fields text or the
    // upload-failure text.
    var error by remember { mutableStateOf<String?>(null) }
    // True from the moment a save is launched until the repository call returns; it disables the
    // Save button and makes save() return early.
    var busy by remember { mutableStateOf(false) }

    // Resolved here because stringResource is composable and cannot be called from save() or the
    // coroutine.
    val need = stringResource(R.string.cert_need)
    val uploadFailed = stringResource(R.string.upload_failed)
    // Placeholder shown in a picker whose value is still empty.
    val none = "-"

    fun save() {
        // Catches a second tap that lands before recomposition disables the button.
        if (busy) return
        // Matched by full name, so if two students share one, the first in the list is used.
        val st = students.firstOrNull { it.fullName == studentName }
        // Class and level may stay unpicked; student and title may not.
        if (st == null || title.isBlank()) { error = need; return }
        // An unpicked level or class is an empty string, matches nothing, and leaves every id,
        // code and name field built from it as "".
        val lv = levels.firstOrNull { it.label == levelLabel }
        val cl = classes.firstOrNull { it.name == className }
        // Generated once per attempt, so a retry after failure gets a new code.
        val code = CertificateRepository.newCode()
        // Hours are trimmed and passed through peyvLatinDigits; language falls back to
        // PeyvSession.contentLanguage when the student's is blank.
        val cert = Certificate(
            code = code,
            studentId = st.id,
            studentName = st.fullName,
            classId = cl?.id.orEmpty(),
            courseName = title.trim(),
            levelId = lv?.id.orEmpty(),
            levelCode = lv?.code.orEmpty(),
            levelNameCkb = lv?.nameCkb.orEmpty(),
            levelNameFa = lv?.nameFa.orEmpty(),
            grade = stamp.trim(),
            hours = peyvLatinDigits(number.trim()),
            issuedAt = msOf(dateMillis),
            revoked = false,
            language = st.language.ifBlank { PeyvSession.contentLanguage }
        )
        // Set before launching so the guard above sees it at once.
        busy = true
        scope.launch {
            val ok = CertificateRepository.save(cert)
            // Cleared before either branch so Save is enabled again after a failed upload.
            busy = false
            // The stored document is keyed by student id and certificate code
            if (ok) onSaved(cert.copy(id = "${cert.studentId}_${cert.code}"))
            else error = uploadFailed
        }
    }

    // Dismissing calls onDismiss directly, with no check of busy.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        title = { Text(stringResource(R.string.cert_issue)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Read-only field that opens a menu of the options; shows "-" while nothing is picked
                @Composable
                fun picker(label: String, value: String, options: List<String>, onPick: (String) -> Unit) {
                    // Each picker call site keeps its own expanded flag.
                    var expanded by remember { mutableStateOf(false) }
                    Box {
                        OutlinedTextField(
                            value = value.ifEmpty { none },
                            onValueChange = {},
                            readOnly = true,
                            label = { Text(label) },
                            modifier = Modifier.fillMaxWidth()
                        )
                        // Transparent overlay that takes taps over the whole read-only field and
                        // opens the menu.
                        Box(
                            Modifier
                                .matchParentSize()
                                .clickable { expanded = true }
                        )
                        // Picking an option writes it through onPick and closes the menu.
                        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                            options.forEach { option ->
                                DropdownMenuItem(
                                    text = { Text(option) },
                                    onClick = {
                                        onPick(option)
                                        expanded = false
                                    }
                                )
                            }
                        }
                    }
                }

                // Option lists are rebuilt from the parameters on each recomposition.
                picker(stringResource(R.string.cert_student), studentName, students.map { it.fullName }) { studentName = it }
                picker(stringResource(R.string.cert_class), className, classes.map { it.name }) { className = it }
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text(stringResource(R.string.cert_course)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                picker(stringResource(R.string.cert_level), levelLabel, levels.map { it.label }) { levelLabel = it }
                OutlinedTextField(
                    value = stamp,
                    onValueChange = { stamp = it },
                    label = { Text(stringResource(R.string.cert_grade)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = number,
                    onValueChange = { number = it },
                    label = { Text(stringResource(R.string.cert_hours)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Free text; whatever is typed here is handed to msOf only at save time.
                OutlinedTextField(
                    value = dateMillis,
                    onValueChange = { dateMillis = it },
                    label = { Text(stringResource(R.string.cert_date)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Shown under the fields until save() assigns a new message.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = { save() }, enabled = !busy) {
                Text(stringResource(R.string.save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface
    )
}
