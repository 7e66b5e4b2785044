/*
 * Formats money amounts and drives a three-level payments view: all classes, then one class's
 * students, then one student's history. PaymentsScreen keeps every loaded list in remembered
 * state, and reload() fills those lists from the repositories. Which level shows depends on which
 * of selectedStudent and selectedClass is non-null, and the back action clears them deepest first.
 * Choosing a student runs openHistory to fetch that student's payments. Saving from
 * AddPaymentDialog writes the payment, then refetches the student's payments, the per-student
 * totals and the full payment list. Every amount on screen goes through formatMoney, whose
 * separators follow the session's UI language.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.FolderOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlin.math.abs

/** Formats a value without grouping; drops the fractional part when whole. */
fun formatPlain(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

/** Formats a money amount. Drops a fractional part when whole. */
fun formatMoney(value: Double): String {
    // The sign is split off so that rounding and digit grouping work on the absolute value; the
    // minus is put back in front at the end.
    val negative = value < 0
    val v = abs(value)
    // toLong truncates, so whole is the integer part, and it is a var because the rounding carry
    // below may add one to it.
    var whole = v.toLong()
    // English: comma thousands + dot decimal; other UI languages: the reverse.
    val en = PeyvSession.uiLanguage() == "en"
    val thousands = if (en) "," else "."
    val fraction = if (en) '.' else ','

    // A fraction that rounds up to a full unit is carried into the whole part.
    var cents = (Math.round((v - whole) * 100).toInt())
    // Math.round can yield 100, for example with v = 2.996: whole is 2, (0.996 * 100) rounds to
    // 100, so whole becomes 3 and cents 0, and the output is "3" rather than "2.100".
    if (cents >= 100) {
        whole += 1
        cents -= 100
    }
    // Groups from the right by reversing the digits, chunking by three, joining and reversing
    // back: 1234567 becomes "7654321", then "765", "432", "1", then "765,432,1", and finally
    // "1,234,567" in English or "1.234.567" otherwise.
    val intPart = whole.toString().reversed().chunked(3).joinToString(thousands).reversed()
    val out = buildString {
        if (negative) append('-')
        append(intPart)
        // A zero fraction is dropped, so 12.00 prints "12". Otherwise the fraction always has two
        // digits, so 12.05 gives cents 5 and prints "12.05", and 12.5 prints "12.50".
        if (cents != 0) {
            append(fraction)
            append(cents.toString().padStart(2, '0'))
        }
    }
    // Numeral conversion runs last, after the separators and sign are in place.
    return peyvNumerals(out)
}

/** Colour for paid / settled amounts. */
private val paidGreen: androidx.compose.ui.graphics.Color @Composable get() = peyvSuccess

/** Colour for owed amounts. */
private val unpaidRed: androidx.compose.ui.graphics.Color @Composable get() = peyvDanger

/**
 * Payments overview: total due / paid / remaining. Pick a class, then a
 * student, to see and record their payments. Tuition comes from the class.
 */
@Composable
fun PaymentsScreen(onBack: () -> Unit = {}) {
    // Starts true so the skeleton cards show until the first reload has finished.
    val loading = remember { mutableStateOf(true) }
    val classes = remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    val students = remember { mutableStateOf<List<Student>>(emptyList()) }
    val enrollments = remember { mutableStateOf<List<Enrollment>>(emptyList()) }
    // Only its values are used here, summed into the overview's totalPaid.
    val paidByStudent = remember { mutableStateOf<Map<String, Double>>(emptyMap()) }
    val allPayments = remember { mutableStateOf<List<Payment>>(emptyList()) }
    val selectedClass = remember { mutableStateOf<SchoolClass?>(null) }
    val selectedStudent = remember { mutableStateOf<Student?>(null) }
    // Holds only the selected student's payments; it is filled by openHistory and after a save,
    // and reload() never touches it.
    val payments = remember { mutableStateOf<List<Payment>>(emptyList()) }
    val showAddDialog = remember { mutableStateOf(false) }
    // Blocks a second save while a save coroutine is still running.
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Runs five repository fetches in sequence and clears loading only after the last one.
    // Selection and the per-student payments list are left as they are.
    suspend fun reload() {
        loading.value = true
        classes.value = ClassRepository.getAll()
        students.value = StudentRepository.getAll()
        enrollments.value = EnrollmentRepository.getAll()
        paidByStudent.value = PaymentRepository.paidByStudent()
        allPayments.value = PaymentRepository.getAll()
        loading.value = false
    }

    // Keyed on Unit, so the initial load runs once while this screen stays in composition.
    LaunchedEffect(Unit) { reload() }

    val classById = classes.value.associateBy { it.id }
    // Charges one tuition per enrollment, and an enrollment whose class is not loaded adds 0.
    // Example: two students in a 100 class and one in a 50 class give 250.
    val totalDue = enrollments.value.sumOf { classById[it.classId]?.tuition ?: 0.0 }
    // Unlike the class level, totals here are not capped per student, so one student's overpayment
    // can offset another student's debt in this figure.
    val totalPaid = paidByStudent.value.values.sum()

    PeyvScreen(
        title = when {
            // The student's name takes priority over the class name when both are selected.
            selectedStudent.value != null -> selectedStudent.value!!.fullName
            selectedClass.value != null -> selectedClass.value!!.name
            else -> stringResource(R.string.payments_title)
        },
        onBack = {
            when {
                // Back clears only the deepest selection. Leaving a student keeps selectedClass,
                // so the class list returns, and only the top level calls onBack.
                selectedStudent.value != null -> selectedStudent.value = null
                selectedClass.value != null -> selectedClass.value = null
                else -> onBack()
            }
        }
    ) {
        if (loading.value) {
            PeyvSkeletonCards(count = 5)
            // Returns from the content lambda so nothing below renders while loading.
            return@PeyvScreen
        }
        // A selected student takes priority over a selected class, because selectedClass stays set
        // while a history is open.
        val student = selectedStudent.value
        if (student != null) {
            // Student payment history (total + paid + remaining).
            val due = enrollments.value.filter { it.studentId == student.id }
                .sumOf { classById[it.classId]?.tuition ?: 0.0 }
            // Due covers all of the student's enrollments and paid covers all of their fetched
            // payments, across every class with no capping.
            val paid = payments.value.sumOf { it.amount }
            MoneySummaryCard(due, paid, Modifier.fillMaxWidth().padding(bottom = peyvCardGap))
            // Only raises the flag; the dialog itself is composed after PeyvScreen.
            PeyvPrimaryButton(
                stringResource(R.string.payment_add),
                { showAddDialog.value = true },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(peyvSectionGap))
            PeyvSectionHeader(stringResource(R.string.payment_history))
            if (payments.value.isEmpty()) {
                PeyvEmptyState(
                    Icons.Outlined.CreditCard,
                    stringResource(R.string.payment_empty),
                    Modifier.fillMaxWidth()
                )
            } else {
                PeyvLazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(bottom = peyvListBottomSpace)
                ) {
                    items(payments.value, key = { it.id }) { payment -> PaymentRow(payment) }
                }
            }
        } else {
            val cls = selectedClass.value
            if (cls != null) {
                val rows = rowsFor(students.value, enrollments.value, allPayments.value, cls)
                // Each student's payment is capped at their due, so an
                // overpayment does not hide another student's debt.
                val due = cls.tuition * rows.size
                val paid = rows.sumOf { minOf(it.paid, it.due) }
                MoneySummaryCard(due, paid, Modifier.fillMaxWidth().padding(bottom = peyvCardGap))
                if (rows.isEmpty()) {
                    PeyvEmptyState(
                        Icons.Outlined.FolderOff,
                        stringResource(R.string.no_enrollments),
                        Modifier.weight(1f).fillMaxWidth()
                    )
                } else {
                    PeyvLazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(bottom = peyvListBottomSpace)
                    ) {
                        // A tap fetches the history in the screen's scope. selectedClass stays
                        // set, so going back returns to this class.
                        items(rows, key = { it.student.id }) { c ->
                            StudentMoneyCard(
                                c,
                                onClick = {
                                    scope.launch { openHistory(selectedStudent, payments, c.student) }
                                }
                            )
                        }
                    }
                }
            } else {
                MoneySummaryCard(totalDue, totalPaid, Modifier.fillMaxWidth().padding(bottom = peyvCardGap))
                // Counts enrollments that still carry a paidAmount; the migration card appears
                // only when this count is above zero.
                val migratable = enrollments.value.count { it.paidAmount > 0.0 }
                if (migratable > 0) LegacyMoneyCard(migratable) {
                    scope.launch {
                        // A full reload follows the migration so the totals and this count are
                        // computed from fresh data.
                        PaymentRepository.migrateFromEnrollments()
                        reload()
                    }
                }
                PeyvSectionHeader(stringResource(R.string.select_class))
                if (classes.value.isEmpty()) {
                    PeyvEmptyState(
                        Icons.Outlined.FolderOff,
                        stringResource(R.string.no_classes),
                        Modifier.weight(1f).fillMaxWidth()
                    )
                } else {
                    PeyvLazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(bottom = peyvListBottomSpace)
                    ) {
                        items(classes.value, key = { it.id }) { c ->
                            PeyvCard(onClick = { selectedClass.value = c }) {
                                Text(c.name)
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed outside PeyvScreen. If it is flagged while no student is selected,
    // for example after going back, the flag is simply reset.
    if (showAddDialog.value) {
        val student = selectedStudent.value
        if (student != null) {
            // Only classes this student is enrolled in.
            val studentClasses = classes.value.filter { c ->
                enrollments.value.any { it.studentId == student.id && it.classId == c.id }
            }
            AddPaymentDialog(
                student = student,
                classes = studentClasses,
                onDismiss = { showAddDialog.value = false },
                onSave = { p ->
                    if (saving.value) return@AddPaymentDialog
                    saving.value = true
                    scope.launch {
                        // Closes the dialog and releases the saving guard before refetching.
                        // Refreshing payments, paidByStudent and allPayments updates the history,
                        // overview and class levels; classes and enrollments are not refetched.
                        PaymentRepository.save(p)
                        showAddDialog.value = false
                        saving.value = false
                        payments.value = PaymentRepository.getByStudent(student.id)
                        paidByStudent.value = PaymentRepository.paidByStudent()
                        allPayments.value = PaymentRepository.getAll()
                    }
                }
            )
        } else {
            showAddDialog.value = false
        }
    }
}

// -- Helpers ------------------------------------------------------------------

private fun rowsFor(
    students: List<Student>,
    enrollments: List<Enrollment>,
    payments: List<Payment>,
    cls: SchoolClass
): List<MoneyRow> {
    // Builds one row per enrollment in the class, skips enrollments whose student is not loaded,
    // and sorts by first name. Each row's paid sums only that student's payments tagged with this
    // class's id.
    val byId = students.associateBy { it.id }
    // Rows count only the student's payments recorded for this class.
    // Enrollments whose student is not found are dropped.
    return enrollments.filter { it.classId == cls.id }
        .mapNotNull { byId[it.studentId] }
        .map { s -> MoneyRow(s, cls.tuition, payments.filter { it.studentId == s.id && it.classId == cls.id }.sumOf { it.amount }) }
        .sortedBy { it.student.firstName }
}

/**
 * Sets the selection before fetching, so the screen switches to the history level at once.
 */
private suspend fun openHistory(
    selectedStudent: MutableState<Student?>,
    payments: MutableState<List<Payment>>,
    target: Student
) {
    selectedStudent.value = target
    val fetched = PaymentRepository.getByStudent(target.id)
    // The result is written only if the same student is still selected. A slow fetch for a student
    // the user has already left therefore cannot replace another student's history.
    if (selectedStudent.value?.id == target.id) payments.value = fetched
}

// -- UI -----------------------------------------------------------------------

@Composable
private fun MoneySummaryCard(due: Double, paid: Double, modifier: Modifier = Modifier) {
    // Clamped at zero, so an overpayment shows 0 remaining rather than a negative amount.
    val rem = (due - paid).coerceAtLeast(0.0)
    PeyvCard(modifier = modifier) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Figure(stringResource(R.string.payment_due), due, peyvInk, Modifier.weight(1f))
            Figure(stringResource(R.string.payment_paid), paid, paidGreen, Modifier.weight(1f))
            // Remaining turns green once it reaches zero, which after the clamp means paid is at
            // least due.
            Figure(
                stringResource(R.string.payment_remaining),
                rem,
                if (rem <= 0) paidGreen else unpaidRed,
                Modifier.weight(1f)
            )
        }
        Spacer(Modifier.height(space12))
        // The ratio is clamped to [0, 1], so due 200 with paid 50 gives 0.25, overpayment fills
        // the bar, and due 0 shows an empty bar.
        PeyvProgressBar(
            progress = if (due > 0) (paid / due).coerceIn(0.0, 1.0).toFloat() else 0f,
            color = paidGreen
        )
    }
}

@Composable
private fun Figure(label: String, amount: Double, tone: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(label, color = peyvInkFaint, fontSize = 11.sp)
        // Each figure is a small faint label above the bold formatted amount in the given tone.
        LtrMoney(formatMoney(amount), 17.sp, tone, bold = true)
    }
}

/** Shows a money string in LTR layout so it reads the same on RTL screens. */
@Composable
private fun LtrMoney(
    text: String,
    size: androidx.compose.ui.unit.TextUnit,
    color: androidx.compose.ui.graphics.Color,
    bold: Boolean = false
) {
    // Forces left-to-right direction for this text only; the surrounding layout keeps its own
    // direction.
    androidx.compose.runtime.CompositionLocalProvider(
        androidx.compose.ui.platform.LocalLayoutDirection provides
            androidx.compose.ui.unit.LayoutDirection.Ltr
    ) {
        Text(
            text,
            color = color,
            fontSize = size,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal
        )
    }
}

@Composable
internal fun StudentMoneyCard(row: MoneyRow, onClick: () -> Unit) {
    PeyvCard(modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar ring colour uses the same row.settled flag as the chip on the right.
            PeyvPersonAvatar(
                MessageRepository.studentToken(row.student.id),
                row.student.firstName.take(1),
                ring = if (row.settled) paidGreen else unpaidRed
            )
            Spacer(Modifier.width(space12))
            Column(Modifier.weight(1f)) {
                Text(row.student.fullName, color = peyvInk, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // Shows uncapped paid over due, so an overpayment reads like "150 / 100".
                LtrMoney(
                    "${formatMoney(row.paid)} / ${formatMoney(row.due)}",
                    12.sp,
                    peyvInkFaint,
                    bold = false
                )
            }
            PeyvChip(
                text = stringResource(if (row.settled) R.string.payment_settled else R.string.payment_remaining),
                color = if (row.settled) paidGreen else unpaidRed
            )
        }
    }
}

@Composable
internal fun PaymentRow(payment: Payment) {
    PeyvCard(modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap), contentPadding = space16) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                LtrMoney(formatMoney(payment.amount), 16.sp, paidGreen, bold = true)
                Text(peyvDisplayDate(payment.date), color = peyvInkFaint, fontSize = 12.sp)
                // The recorder line appears only when recordedBy is not blank.
                if (payment.recordedBy.isNotBlank()) {
                    Text(
                        stringResource(R.string.payment_recorded_by).format(payment.recordedBy),
                        color = peyvInkGhost,
                        fontSize = 11.sp
                    )
                }
            }
            // Payment method tag in the default chip colour.
            val methodId = when (payment.method) {
                "transfer" -> R.string.payment_method_transfer
                "online" -> R.string.payment_method_online
                else -> R.string.payment_method_cash
            }
            // The dialog only stores "cash" or "transfer". "online" has its own label, and any
            // other stored value shows the cash label.
            PeyvChip(stringResource(methodId))
        }
        // The note block and its spacer appear only when the note is not blank.
        if (payment.note.isNotBlank()) {
            Spacer(Modifier.height(space8))
            Text(payment.note, color = peyvInkMuted, fontSize = 13.sp)
        }
    }
}

/** Shown while enrollments still carry paid amounts; offers to move them. */
@Composable
private fun LegacyMoneyCard(count: Int, onMigrate: () -> Unit) {
    // The count is inserted into the body text as a string.
    PeyvCard(modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap)) {
        Text(
            stringResource(R.string.legacy_money_title),
            color = peyvInk,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(space4))
        Text(
            stringResource(R.string.legacy_money_body).format(count.toString()),
            color = peyvInkFaint,
            fontSize = 12.sp
        )
        Spacer(Modifier.height(space12))
        PeyvSecondaryButton(stringResource(R.string.legacy_money_move), onMigrate, Modifier.fillMaxWidth())
    }
}

@Composable
private fun AddPaymentDialog(
    student: Student,
    classes: List<SchoolClass>,
    onDismiss: () -> Unit,
    onSave: (Payment) -> Unit
) {
    // Fields are remembered inside the dialog, so each time it opens it starts with a blank amount
    // and today's date.
    var amount by remember { mutableStateOf("") }
    var date by remember { mutableStateOf(AttendanceRepository.today()) }
    var note by remember { mutableStateOf("") }
    val methodCash = stringResource(R.string.payment_method_cash)
    val methodTransfer = stringResource(R.string.payment_method_transfer)
    // Holds the stored method key, not the translated label, so saved payments do not depend on
    // the UI language.
    var method by remember { mutableStateOf("cash") }
    // The class is tracked by name and resolved on save to the first class with that name. With no
    // classes, the payment is saved with empty classId and termId.
    var className by remember { mutableStateOf(classes.firstOrNull()?.name ?: "") }

    // Empty or unparsable text counts as 0, and the Save button stays disabled until the amount is
    // above 0.
    val amountVal = amount.toDoubleOrNull() ?: 0.0

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.payment_add)) },
        text = {
            Column(modifier = Modifier.peyvVerticalScroll()) {
                Text(student.fullName, color = peyvInkMuted, fontSize = 13.sp)
                Spacer(Modifier.height(space12))
                // Input is filtered through peyvMoneyInput, and the decimal keyboard is hinted to
                // an English locale.
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = peyvMoneyInput(it) },
                    label = { Text(stringResource(R.string.payment_amount)) },
                    singleLine = true,
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        keyboardType = androidx.compose.ui.text.input.KeyboardType.Decimal,
                        hintLocales = androidx.compose.ui.text.intl.LocaleList(
                            androidx.compose.ui.text.intl.Locale("en")
                        )
                    ),
                    visualTransformation = peyvMoneyTransformation,
                    textStyle = peyvLtrFieldStyle,
                    colors = peyvFieldColors(),
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(space12))
                PeyvDateField(stringResource(R.string.payment_date), date, { date = it }, Modifier.fillMaxWidth())
                Spacer(Modifier.height(space12))
                // The method is stored as "cash"/"transfer"; only the label is translated.
                val methodLabel = if (method == "transfer") methodTransfer else methodCash
                // The dropdown works with translated labels. Anything other than the transfer
                // label maps back to "cash".
                PeyvChoiceDropdown(
                    stringResource(R.string.payment_method),
                    listOf(methodCash, methodTransfer),
                    methodLabel,
                    { method = if (it == methodTransfer) "transfer" else "cash" },
                    Modifier.fillMaxWidth(),
                    stringResource(R.string.select)
                )
                // The class picker appears only when there is more than one class; with a single
                // class, className already holds its name.
                if (classes.size > 1) {
                    Spacer(Modifier.height(space12))
                    PeyvChoiceDropdown(
                        stringResource(R.string.select_class),
                        classes.map { it.name },
                        className,
                        { className = it },
                        Modifier.fillMaxWidth(),
                        stringResource(R.string.select)
                    )
                }
                Spacer(Modifier.height(space12))
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text(stringResource(R.string.payment_note)) },
                    colors = peyvFieldColors(),
                    textStyle = peyvFieldStyle,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val cls = classes.firstOrNull { it.name == className }
                    onSave(
                        Payment(
                            studentId = student.id,
                            classId = cls?.id.orEmpty(),
                            termId = cls?.termId.orEmpty(),
                            amount = amountVal,
                            date = date,
                            method = method,
                            note = note.trim()
                        )
                    )
                },
                enabled = amountVal > 0
            ) { Text(stringResource(R.string.save)) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        modifier = peyvDialogEnter(),
        containerColor = peyvSurface
    )
}
