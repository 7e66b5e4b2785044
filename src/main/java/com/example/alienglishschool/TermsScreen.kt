/*
 * Shows the list of terms loaded from TermRepository and lets the user add, edit and delete them.
 * TermsScreen holds all of the screen state. TermCard reports taps through callbacks that set
 * editing or deleting, and a non-null editing or deleting value makes the matching dialog appear.
 * TermDialog hands an edited copy back through onSave. After a save or delete succeeds, reload
 * fetches the whole list again. The first load happens once, through LaunchedEffect, when the
 * screen enters composition.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Term management screen. */
@Composable
fun TermsScreen(onBack: () -> Unit = {}) {
    // This scope is tied to the screen's composition, so saves and deletes launched from click
    // handlers are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    var terms by remember { mutableStateOf<List<Term>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // A null value means no edit dialog is open; a non-null term is the one being edited, and the
    // add button sets a fresh Term().
    var editing by remember { mutableStateOf<Term?>(null) }
    var deleting by remember { mutableStateOf<Term?>(null) }
    // This flag guards against a second save while one is still running.
    var saving by remember { mutableStateOf(false) }

    // Setting loading to true first makes the spinner replace the list on every refetch, including
    // the ones after a save or delete, not just on the first load.
    suspend fun reload() { loading = true; terms = TermRepository.getAll(); loading = false }
    // The Unit key means the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(peyvScreenGradient))) {
        // This draws a decorative glow: a 300dp circle pushed 110dp right and 80dp up from the
        // top-right corner, so part of it falls outside the screen.
        Box(Modifier.align(Alignment.TopEnd).offset(x = 110.dp, y = (-80).dp).size(300.dp)
            .background(Brush.radialGradient(listOf(peyvBlue.copy(alpha = 0.35f), Color.Transparent)), CircleShape))
        // imePadding lifts the content above the on-screen keyboard when it is open.
        Column(Modifier.fillMaxSize().systemBarsPadding().imePadding(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start) {
                IconButton(onBack) { backIcon() }
                Text(stringResource(R.string.terms_title), color = peyvHeading, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 4.dp))
            }
            when {
                // The loading branch is checked first, so the empty message appears only after a
                // load has finished with zero terms.
                loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = peyvPurple) }
                terms.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text(stringResource(R.string.no_terms), color = peyvDim(0.5f), textAlign = TextAlign.Center)
                }
                else -> PeyvLazyColumn(Modifier.fillMaxSize(), PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 100.dp)) {
                    // Keying items by id keeps each row tied to its term across reloads, so ids
                    // must be unique within the list, as LazyColumn keys require.
                    items(terms, key = { it.id }) { t ->
                        TermCard(t, onEdit = { editing = t }, onDelete = { deleting = t })
                    }
                }
            }
        }
        // The button opens the same dialog as editing, but starts it from a default Term.
        FloatingActionButton(onClick = { editing = Term() },
            containerColor = peyvPurple, contentColor = peyvOnAccent,
            modifier = Modifier.align(Alignment.BottomEnd).systemBarsPadding().imePadding().padding(24.dp)) {
            addIcon()
        }

        // The dialog is shown for as long as editing is non-null. Both dismissing it and a
        // successful save clear editing, which removes the dialog.
        editing?.let { t ->
            TermDialog(t, onDismiss = { editing = null }) { saved ->
                if (saving) return@TermDialog
                // The flag is set before the coroutine launches, so a quick second tap already
                // sees it.
                saving = true
                scope.launch {
                    // save creates a term with an empty id and overwrites one with an id; saving an
                    // active term clears the active flag of every other term.
                    val ok = TermRepository.save(saved)
                    // The dialog closes only after the repository call succeeds, so it stays open
                    // while the save is in flight.
                    if (ok) { editing = null; reload() }
                    // The flag is reset whether or not the save worked. On failure the dialog
                    // stays open with the entered values, so the user can try again.
                    saving = false
                }
            }
        }
        // A non-null deleting value shows the confirmation dialog for that term. Cancelling or
        // dismissing clears it without calling the repository.
        deleting?.let { t ->
            AlertDialog(containerColor = peyvSurface,
                modifier = peyvDialogEnter(),
                onDismissRequest = { deleting = null },
                title = { confirmDeleteText() },
                text = {
                    Column {
                        // The term name is shown so the user can see which term will be removed.
                        Text(t.name, color = peyvDim(0.7f))
                        PeyvTrashNote()
                    }
                },
                confirmButton = {
                    TextButton({
                        // The dialog is cleared only after the delete succeeds, and the reload
                        // then drops the card.
                        scope.launch { if (TermRepository.delete(t.id)) { deleting = null; reload() } }
                    }) { deleteButtonText() }
                },
                dismissButton = { TextButton({ deleting = null }) { cancelButtonText() } })
        }
    }
}

@Composable
private fun TermCard(term: Term, onEdit: () -> Unit, onDelete: () -> Unit) {
    // The padding comes before the shadow, so the 12dp gap below each card lies outside the
    // shadow. The ripple makes a tap anywhere on the card call onEdit, just like the edit icon.
    Card(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
        .shadow(6.dp, RoundedCornerShape(peyvCardRadius)).peyvRipple(onClick = onEdit),
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {
            // The dot is the success colour for the active term and blue for every other term.
            val dotColor = if (term.isActive) peyvSuccess else peyvBlue
            Box(Modifier.size(8.dp).clip(CircleShape).background(dotColor))
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(term.name, color = peyvHeading, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                // The start and end dates are kept as strings and formatted for display by
                // peyvDisplayMonthYear.
                Text("${peyvDisplayMonthYear(term.startDate)} - ${peyvDisplayMonthYear(term.endDate)}", color = peyvDim(0.5f), fontSize = 12.sp)
                // The extra label appears only for the active term, so only that card is one line
                // taller.
                if (term.isActive) {
                    Text(stringResource(R.string.term_active), color = peyvSuccess, fontSize = 11.sp,
                        modifier = Modifier.padding(top = 2.dp))
                }
            }
            // The edit icon and the card's own tap both lead to the same onEdit callback.
            IconButton(onEdit) { editIcon() }
            IconButton(onDelete) { deleteIcon() }
        }
    }
}

@Composable
private fun TermDialog(term: Term, onDismiss: () -> Unit, onSave: (Term) -> Unit) {
    // The field states are remembered without a key, so they are seeded from term only when the
    // dialog enters composition. Because the screen removes the dialog when editing goes null,
    // each opening starts from the chosen term.
    var name by remember { mutableStateOf(term.name) }
    var start by remember { mutableStateOf(term.startDate) }
    var end by remember { mutableStateOf(term.endDate) }
    var active by remember { mutableStateOf(term.isActive) }
    AlertDialog(containerColor = peyvSurface,
        modifier = peyvDialogEnter(),
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.term_add), color = peyvHeading, fontWeight = FontWeight.Bold) },
        text = {
            Column(Modifier.peyvVerticalScroll()) {
                // The name is picked from the four localised season strings, so the saved name is
                // the text of that resource in the current language.
                PeyvChoiceDropdown(stringResource(R.string.term_name),
                    listOf(stringResource(R.string.season_spring), stringResource(R.string.season_summer), stringResource(R.string.season_autumn), stringResource(R.string.season_winter)), name, { name = it }, Modifier.fillMaxWidth(), stringResource(R.string.select))
                Spacer(Modifier.height(12.dp))
                // Start and end are edited as separate strings, and this dialog does not check
                // their order.
                PeyvDateField(stringResource(R.string.term_start), start, { start = it }, Modifier.fillMaxWidth())
                Spacer(Modifier.height(12.dp))
                PeyvDateField(stringResource(R.string.term_end), end, { end = it }, Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start) {
                    // Turning this on marks the term active when it is saved.
                    Switch(checked = active, onCheckedChange = { active = it },
                        colors = SwitchDefaults.colors(checkedThumbColor = peyvOnAccent, checkedTrackColor = peyvPurple))
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.term_active), color = peyvHeading, fontSize = 14.sp)
                }
            }
        },
        confirmButton = {
            TextButton({
                // A blank name makes the button do nothing, and the dialog stays open. copy keeps
                // the term's id and any other fields, and the values are trimmed before saving: a
                // name of "  Spring " is saved as "Spring".
                if (name.isNotBlank()) onSave(term.copy(
                    name = name.trim(), startDate = start.trim(), endDate = end.trim(), isActive = active))
            }) { saveButtonText() }
        },
        dismissButton = { TextButton(onDismiss) { cancelButtonText() } })
}
