/*
 * Shows each teacher's earnings for a chosen term and records payouts against a teacher. All state
 * sits in remembered holders inside TeacherPayScreen: a first effect loads teachers and terms,
 * picks the active term, then recompute fills an earnings map keyed by teacher id. The selected
 * holder switches the body between the teacher list and one teacher's detail view, and selecting a
 * teacher loads that teacher's payouts. AddPayoutDialog builds a TeacherPayout and hands it to
 * onSave, which saves it, reloads payouts and recomputes earnings. Stat and Money draw figures
 * pinned left-to-right.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Teacher pay: per-teacher earnings for the chosen term, and the payouts
 * recorded against a teacher.
 */
@Composable
fun TeacherPayScreen(onBack: () -> Unit = {}) {
    // Scope for the coroutines started by row clicks and saves, so they run outside any effect.
    val scope = rememberCoroutineScope()

    val teachers = remember { mutableStateOf<List<Teacher>>(emptyList()) }
    val terms = remember { mutableStateOf<List<Term>>(emptyList()) }
    // The empty string is passed unchanged to earningsFor and stored on new payouts.
    val termId = remember { mutableStateOf("") }               // "" = all terms
    // Keyed by teacher id; a missing entry is read as a default TeacherEarnings() wherever the map
    // is used.
    val earnings = remember { mutableStateOf<Map<String, TeacherEarnings>>(emptyMap()) }
    val loading = remember { mutableStateOf(true) }

    // Null means the list view and non-null means the detail view for that teacher.
    val selected = remember { mutableStateOf<Teacher?>(null) }
    val payouts = remember { mutableStateOf<List<TeacherPayout>>(emptyList()) }
    val showAdd = remember { mutableStateOf(false) }
    // Stops a second save from starting while one is still in flight.
    val saving = remember { mutableStateOf(false) }

    // Calls earningsFor once per teacher, one after another, and replaces the whole map in a
    // single assignment; loading shows skeleton cards meanwhile.
    suspend fun recompute() {
        loading.value = true
        earnings.value = teachers.value.associate { t ->
            t.id to TeacherPayoutRepository.earningsFor(t.id, termId.value)
        }
        loading.value = false
    }

    // Runs once. Teachers must be loaded before termId is set, or the term effect below would skip
    // its recompute.
    LaunchedEffect(Unit) {
        teachers.value = TeacherRepository.getAll()
        terms.value = TermRepository.getAll()
        // For example, terms [A inactive, B active] give B's id; with no active term the filter
        // falls back to "" (all terms).
        termId.value = terms.value.firstOrNull { it.isActive }?.id ?: ""
        recompute()
    }

    // Recompute when the term filter changes.
    LaunchedEffect(termId.value) {
        // On the first pass teachers is still empty, so this guard skips building an empty map.
        if (teachers.value.isNotEmpty()) recompute()
    }

    // Used both as the first dropdown option and as the fallback label when termId matches no
    // term.
    val allTerms = stringResource(R.string.all_terms)

    // Back first leaves the detail view and only calls onBack from the list.
    PeyvScreen(
        title = selected.value?.name ?: stringResource(R.string.menu_teacher_pay),
        onBack = { if (selected.value != null) selected.value = null else onBack() },
    ) {
        // Term filter.
        val termOptions = listOf(allTerms) + terms.value.map { it.name }
        // termId "" matches no term, so the all-terms label is shown.
        val selectedTermLabel =
            terms.value.find { it.id == termId.value }?.name ?: allTerms
        // The chosen label is mapped back to an id by name. The all-terms label matches no term
        // and yields "", and when two terms share a name the first one wins.
        PeyvChoiceDropdown(
            label = stringResource(R.string.this_term),
            options = termOptions,
            selected = selectedTermLabel,
            onSelect = { chosen ->
                termId.value = terms.value.firstOrNull { it.name == chosen }?.id ?: ""
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = stringResource(R.string.select),
        )

        Spacer(Modifier.height(peyvCardGap))

        // Branch order matters: loading is checked first, so a recompute after a save shows
        // skeletons even in the detail view.
        when {
            loading.value -> PeyvSkeletonCards(count = 4)
            selected.value != null -> {
                val t = selected.value!!
                // Falls back to zeroed earnings if this teacher has no entry yet.
                val e = earnings.value[t.id] ?: TeacherEarnings()
                EarningsCard(e)

                Spacer(Modifier.height(peyvCardGap))
                PeyvPrimaryButton(
                    text = stringResource(R.string.payout_add),
                    onClick = { showAdd.value = true },
                    modifier = Modifier.fillMaxWidth(),
                )

                Spacer(Modifier.height(peyvSectionGap))
                PeyvSectionHeader(title = stringResource(R.string.payout_history))

                // Payouts are cleared when a teacher is selected, so this empty state also shows
                // while that teacher's payouts load.
                if (payouts.value.isEmpty()) {
                    PeyvEmptyState(
                        icon = Icons.Outlined.PersonOff,
                        message = stringResource(R.string.payment_empty),
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    // weight(1f) gives the list the height left below the card and header.
                    PeyvLazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(bottom = peyvListBottomSpace),
                    ) {
                        // Keyed by payout id so rows keep their identity when the list is reloaded
                        // after a save.
                        items(payouts.value, key = { it.id }) { p -> PayoutItem(p) }
                    }
                }
            }
            // Reached only when nothing is loading and no teacher is selected.
            teachers.value.isEmpty() -> PeyvEmptyState(
                icon = Icons.Outlined.PersonOff,
                message = stringResource(R.string.no_teachers),
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            else -> PeyvLazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = peyvListBottomSpace),
            ) {
                items(teachers.value, key = { it.id }) { t ->
                    val e = earnings.value[t.id] ?: TeacherEarnings()
                    PeyvListRow(
                        leadingContent = { PeyvAvatar(t.name.take(1)) },
                        trailingContent = {
                            Column(horizontalAlignment = Alignment.End) {
                                // A positive remaining amount uses the warning tone, while zero or
                                // negative uses success; e.g. remaining 0.0 is shown in success.
                                Money(
                                    formatMoney(e.remaining),
                                    15.sp,
                                    if (e.remaining > 0) peyvWarning else peyvSuccess,
                                    bold = true,
                                )
                                Text(
                                    text = stringResource(R.string.earnings_remaining),
                                    color = peyvInkFaint,
                                    fontSize = 10.sp,
                                )
                            }
                        },
                        title = { Text(t.name) },
                        subtitle = {
                            Text(
                                text = "${e.studentCount} ${stringResource(R.string.earnings_students).lowercase()}",
                                color = peyvInkMuted,
                                fontSize = 12.sp,
                            )
                        },
                        onClick = {
                            selected.value = t
                            payouts.value = emptyList()
                            scope.launch {
                                // The id check drops a result that arrives after the user has gone
                                // back or picked another teacher.
                                val loaded = TeacherPayoutRepository.getByTeacher(t.id)
                                if (selected.value?.id == t.id) payouts.value = loaded
                            }
                        },
                    )
                    PeyvHairline()
                }
            }
        }
    }

    if (showAdd.value) {
        // The dialog needs the selected teacher; if selection was cleared while the flag was set,
        // the flag is reset below.
        val t = selected.value
        if (t != null) {
            AddPayoutDialog(
                teacher = t,
                termId = termId.value,
                onDismiss = { showAdd.value = false },
                onSave = { payout ->
                    if (saving.value) return@AddPayoutDialog
                    saving.value = true
                    scope.launch {
                        // save returns a boolean. On false the dialog stays open with the entered
                        // values, and saving is cleared below so the user can retry.
                        if (TeacherPayoutRepository.save(payout)) {
                            showAdd.value = false
                            // Payouts are reloaded from the repository, and then recompute runs so
                            // paid out and remaining include the new payout.
                            payouts.value = TeacherPayoutRepository.getByTeacher(t.id)
                            recompute()
                        }
                        // Runs after both success and failure, re-enabling onSave.
                        saving.value = false
                    }
                },
            )
        } else {
            showAdd.value = false
        }
    }
}

/** One payout row: amount, then date and note. Also used by MyEarningsScreen. */
@Composable
internal fun PayoutItem(p: TeacherPayout) {
    // The subtitle joins the display date and a non-blank note with " · "; a blank note drops the
    // separator and leaves only the date. Clicking the row does nothing.
    PeyvListRow(
        leadingContent = {
            PeyvAvatar(
                initials = "✓",
                color = peyvSuccess,
            )
        },
        title = {
            Money(formatMoney(p.amount), 16.sp, peyvInk)
        },
        subtitle = {
            val date = peyvDisplayDate(p.date)
            Text(
                text = listOfNotNull(
                    date,
                    p.note.ifBlank { null },
                ).joinToString(" · "),
                color = peyvInkFaint,
                fontSize = 12.sp,
            )
        },
        onClick = { },
    )
    // A hairline follows each row, including the last.
    PeyvHairline()
}

/** The earnings summary: counts and rate, then earned, paid out and remaining. */
@Composable
private fun EarningsCard(e: TeacherEarnings) {
    // Two rows of three equal-width stats, a divider, then a bar showing how much of the earnings
    // has been paid.
    PeyvCard(modifier = Modifier.fillMaxWidth()) {
        // Students, classes and rate.
        Row(modifier = Modifier.fillMaxWidth()) {
            Stat(stringResource(R.string.earnings_students), e.studentCount.toString(), peyvInk)
            Stat(stringResource(R.string.earnings_classes), e.classCount.toString(), peyvInk)
            // The per-student rate is a money value, so it goes through formatMoney like the
            // totals.
            Stat(stringResource(R.string.earnings_rate), formatMoney(e.ratePerStudent), peyvInk)
        }
        Spacer(Modifier.height(space12))
        PeyvHairline()
        Spacer(Modifier.height(space12))

        // Earned − paid out = remaining.
        Row(modifier = Modifier.fillMaxWidth()) {
            Stat(stringResource(R.string.earnings_earned), formatMoney(e.earned), peyvInk)
            Stat(stringResource(R.string.earnings_paid), formatMoney(e.paidOut), peyvSuccess)
            // Uses the same tone rule as the list: at or below zero is success.
            Stat(
                stringResource(R.string.earnings_remaining),
                formatMoney(e.remaining),
                if (e.remaining <= 0.0) peyvSuccess else peyvWarning,
            )
        }

        // Progress is paidOut / earned, clamped: earned 1000 and paid 250 give 0.25, paid 1200
        // gives 1.0, and earned 0 gives 0 with no division.
        Spacer(Modifier.height(space12))
        // Visual: how much of what's earned has been paid out.
        PeyvProgressBar(
            progress = if (e.earned > 0) (e.paidOut / e.earned).coerceIn(0.0, 1.0).toFloat() else 0f,
            color = peyvSuccess,
        )
    }
}

/**
 * Label above a bold value, with weight(1f) so each stat takes an equal share of its Row.
 */
@Composable
private fun RowScope.Stat(label: String, value: String, tone: Color) {
    Column(modifier = Modifier.weight(1f)) {
        Text(text = label, color = peyvInkFaint, fontSize = 11.sp)
        // Money is LTR — keep it pinned even on an RTL screen.
        Money(value, 16.sp, tone, bold = true)
    }
}

/** A monetary figure, always rendered left-to-right. */
@Composable
private fun Money(text: String, size: TextUnit, tone: Color, bold: Boolean = false) {
    // Overrides layout direction only for this Text; surrounding content keeps the screen's
    // direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Text(
            text = text,
            color = tone,
            fontSize = size,
            fontWeight = if (bold) androidx.compose.ui.text.font.FontWeight.Bold
            else androidx.compose.ui.text.font.FontWeight.Normal,
        )
    }
}

/**
 * Collects amount, date and note and passes a new TeacherPayout to onSave; it never saves or
 * closes on its own.
 */
@Composable
private fun AddPayoutDialog(
    teacher: Teacher,
    termId: String,
    onDismiss: () -> Unit,
    onSave: (TeacherPayout) -> Unit,
) {
    // Form state is remembered inside the dialog, so it starts fresh each time showAdd brings the
    // dialog back into composition.
    var amount by remember { mutableStateOf("") }
    // The date defaults to today as given by AttendanceRepository.
    var date by remember { mutableStateOf(AttendanceRepository.today()) }
    var note by remember { mutableStateOf("") }

    // English hint locale so the keyboard offers Latin digits for the amount.
    val latin = androidx.compose.ui.text.intl.LocaleList(androidx.compose.ui.text.intl.Locale("en"))

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        title = { Text(stringResource(R.string.payout_add)) },
        text = {
            Column(modifier = Modifier.peyvVerticalScroll()) {
                Text(teacher.name, color = peyvInkMuted, fontSize = 13.sp)
                Spacer(Modifier.height(space12))
                OutlinedTextField(
                    value = amount,
                    // Clean the raw typed value, keep the formatted rendering
                    // (separators) out of the field.
                    onValueChange = { amount = peyvMoneyInput(it) },
                    visualTransformation = peyvMoneyTransformation,
                    label = { Text(stringResource(R.string.payment_amount)) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        hintLocales = latin,
                    ),
                    singleLine = true,
                    textStyle = peyvLtrFieldStyle,
                    colors = peyvFieldColors(),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(space12))
                PeyvDateField(
                    label = stringResource(R.string.payment_date),
                    value = date,
                    onValueChange = { date = it },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(space12))
                // Multi-line, unlike the amount field, so longer notes wrap.
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text(stringResource(R.string.payment_note)) },
                    singleLine = false,
                    textStyle = peyvFieldStyle,
                    colors = peyvFieldColors(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(
                        TeacherPayout(
                            teacherId = teacher.id,
                            termId = termId,
                            amount = amount.toDoubleOrNull() ?: 0.0,
                            date = date,
                            note = note.trim(),
                        ),
                    )
                },
                enabled = (amount.toDoubleOrNull() ?: 0.0) > 0,
            ) { Text(stringResource(R.string.save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        containerColor = peyvSurface,
    )
}
