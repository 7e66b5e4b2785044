/*
 * Shows an editable settings form with an AI link and note, plus an office email and phone, and
 * saves it through SettingsRepository. On first composition a LaunchedEffect fetches the settings,
 * copies the four values into local state and clears loading. Until then, placeholder cards show
 * instead of the form. Editing any field clears the saved flag, so the button label turns back
 * from the saved text to the save text. Pressing the button starts a coroutine that sends the four
 * current values to SettingsRepository.save and keeps its result as saved.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(onBack: () -> Unit = {}) {
    // The click handler is not a suspending context, so the save call runs in this scope, which is
    // tied to this screen's composition.
    val scope = rememberCoroutineScope()
    // Only the success path of the effect below sets this to false, so after a recorded refresh
    // error the skeleton cards stay on screen.
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    // Set only from the result of save and reset by every field edit, so it is true only while the
    // shown values match what was last saved.
    var saved by remember { mutableStateOf(false) }
    var aiLink by remember { mutableStateOf("") }
    var aiNote by remember { mutableStateOf("") }
    var officeEmail by remember { mutableStateOf("") }
    var officePhone by remember { mutableStateOf("") }

    // The constant Unit key runs the fetch once when the screen enters composition, not again on
    // each recomposition.
    LaunchedEffect(Unit) {
        val s = SettingsRepository.refresh()
        // A failed refresh returns defaults (and records the error): the form then stays hidden.
        if (PeyvErrors.last != null) return@LaunchedEffect
        // The fields are filled before loading is cleared, so the form first appears with the
        // stored values rather than empty text.
        aiLink = s.aiLink
        aiNote = s.aiNote
        officeEmail = s.officeEmail
        officePhone = s.officePhone
        loading = false
    }

    PeyvScreen(stringResource(R.string.menu_settings), onBack) {
        // Returning from the content lambda keeps the form and button out of composition while the
        // data loads.
        if (loading) {
            PeyvSkeletonCards(count = 2)
            return@PeyvScreen
        }
        Column(modifier = Modifier.peyvVerticalScroll()) {
            Spacer(Modifier.height(space8))
            PeyvSectionHeader(stringResource(R.string.settings_ai_section))
            PeyvCard(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.settings_ai_explain), color = peyvInkFaint, fontSize = 12.sp)
                    Spacer(Modifier.height(space12))
                    // The Uri keyboard, English hint locale and LTR style suit a web link typed
                    // into a right-to-left interface.
                    OutlinedTextField(
                        value = aiLink,
                        onValueChange = { aiLink = it; saved = false },
                        label = { Text(stringResource(R.string.settings_ai_link)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, hintLocales = LocaleList(Locale("en"))),
                        textStyle = peyvLtrFieldStyle,
                        colors = peyvFieldColors(),
                    )
                    Spacer(Modifier.height(space12))
                    // Unlike the other fields, the note allows several lines and uses the normal
                    // field style rather than the LTR one.
                    OutlinedTextField(
                        value = aiNote,
                        onValueChange = { aiNote = it; saved = false },
                        label = { Text(stringResource(R.string.settings_ai_note)) },
                        minLines = 2,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = peyvFieldStyle,
                        colors = peyvFieldColors(),
                    )
                }
            }
            Spacer(Modifier.height(space16))
            PeyvSectionHeader(stringResource(R.string.settings_office_section))
            PeyvCard(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.settings_office_explain), color = peyvInkFaint, fontSize = 12.sp)
                    Spacer(Modifier.height(space12))
                    // LTR forced: an email address must read as a Latin string.
                    OutlinedTextField(
                        value = officeEmail,
                        onValueChange = { officeEmail = it; saved = false },
                        label = { Text(stringResource(R.string.settings_office_email)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, hintLocales = LocaleList(Locale("en"))),
                        textStyle = peyvLtrFieldStyle,
                        colors = peyvFieldColors(),
                    )
                    Spacer(Modifier.height(space12))
                    // Each keystroke goes through peyvNumberInput before it is stored, so the
                    // field shows the returned string rather than the raw input.
                    OutlinedTextField(
                        value = officePhone,
                        onValueChange = { officePhone = peyvNumberInput(it); saved = false },
                        label = { Text(stringResource(R.string.settings_office_phone)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, hintLocales = LocaleList(Locale("en"))),
                        textStyle = peyvLtrFieldStyle,
                        colors = peyvFieldColors(),
                    )
                }
            }
            Spacer(Modifier.height(space16))
            // The label follows saved, for example switching to the saved text after a successful
            // save and back to save on the next keystroke.
            PeyvPrimaryButton(
                text = stringResource(if (saved) R.string.settings_saved else R.string.save),
                onClick = {
                    scope.launch {
                        // While this is true, the button shows its loading state until the
                        // suspending save call returns.
                        saving = true
                        // The four values are read when the coroutine runs, and the Boolean result
                        // replaces saved, so a false result leaves the label as save.
                        saved = SettingsRepository.save(SchoolSettings(aiLink, aiNote, officeEmail, officePhone))
                        saving = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                loading = saving,
            )
            Spacer(Modifier.height(space24))
        }
    }
}
