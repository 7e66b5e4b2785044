/*
 * Builds a tuition statement for one student: either the given child or the signed-in user's
 * linked student. A launched effect keyed on childId loads the student, classes, enrollments and
 * payments. It sums payments per class and stores name-sorted rows plus the payer's id, name and
 * phone in remembered state. Skeleton rows show until loading clears. The screen then shows either
 * an empty state with a zero-amount online-pay card, or a list with a pay card for the overall
 * amount due, a totals card and one status card per class.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CreditCard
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

// Class payment statement: one card per enrolled class showing the fee and what was
// paid toward it, plus the total across all classes.
@Composable
fun MyPaymentsScreen(onBack: () -> Unit = {}, childId: String = "") {
    var rows by remember { mutableStateOf<List<PaymentRow>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var payFor by remember { mutableStateOf<Student?>(null) }
    var payId by remember { mutableStateOf("") }
    LaunchedEffect(childId) {
        val u = UserRepository.loadCurrentUser()
        // An explicit childId wins over the signed-in user's own studentId, and a missing user
        // falls through to an empty id.
        val sid = if (childId.isNotBlank()) childId else u?.studentId.orEmpty()
        // With no student id, loading ends while rows and payId stay empty, so the empty state
        // shows without a pay card.
        if (sid.isEmpty()) { loading = false; return@LaunchedEffect }
        payId = sid; payFor = StudentRepository.getById(sid)
        val classes = ClassRepository.getAll()
        val enrollments = EnrollmentRepository.getByStudent(sid)
        val payments = PaymentRepository.getByStudent(sid)
        // Payments are bucketed by classId and summed per bucket; for example, payments of 100 and
        // 50 for class A give A → 150.
        val paidByClass = payments.groupBy { it.classId }.mapValues { it.value.sumOf { p -> p.amount } }
        // Payments without a class are credited to the first enrollment
        val orphan = paidByClass[""] ?: 0.0
        // The fallback is the first enrollment in repository order, taken before the rows are
        // sorted by name.
        val fallback = enrollments.firstOrNull()?.classId
        // Enrollments whose class is absent from getAll are dropped by mapNotNull, along with any
        // amount credited to them.
        rows = enrollments.mapNotNull { e ->
            classes.find { it.id == e.classId }?.let { c ->
                val paid = (paidByClass[c.id] ?: 0.0) + if (e.classId == fallback) orphan else 0.0
                PaymentRow(c.name, c.tuition, paid)
            }
        }.sortedBy { it.className }
        loading = false
    }
    PeyvAppScreen(title = stringResource(R.string.my_payments)) {
        if (loading) {
            PeyvSkeletonRows(rows = 3)
        } else if (rows.isEmpty()) {
            Column(Modifier.padding(horizontal = peyvScreenMargin, vertical = space4)) {
                // The pay card is still offered when there are no rows, with an amount of zero.
                if (payId.isNotEmpty()) PayOnlineCard(payId, payFor?.fullName ?: "", payFor?.phone ?: "", 0.0)
                PeyvEmptyState(icon = Icons.Outlined.CreditCard, message = stringResource(R.string.no_payments))
            }
        } else {
            val total = rows.sumOf { it.tuition }
            val paid = rows.sumOf { it.paid }
            // Due is clamped at zero, so paying 600 against 500 of tuition shows 0 due rather than
            // -100.
            val due = (total - paid).coerceAtLeast(0.0)
            PeyvLazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = peyvScreenMargin, end = peyvScreenMargin, top = space4, bottom = space32),
            ) {
                // The pay card receives the overall outstanding amount across all listed classes.
                item { PayOnlineCard(payId, payFor?.fullName ?: "", payFor?.phone ?: "", due) }
                item {
                    PeyvCard(modifier = Modifier.padding(bottom = space12)) {
                        Text(stringResource(R.string.payment_total), style = peyvCaptionStyle)
                        Spacer(Modifier.height(space4))
                        Text(
                            formatMoney(paid) + " " + stringResource(R.string.payment_of_total).format(formatMoney(total)),
                            style = peyvTitleStyle,
                        )
                        Spacer(Modifier.height(space12))
                        // Progress is paid over total, guarded against a zero total; 300 of 500
                        // gives 0.6 in the warning color. Success color needs full payment and a
                        // positive total.
                        PeyvProgressBar(
                            progress = if (total > 0) (paid / total).toFloat() else 0f,
                            color = if (paid >= total && total > 0) peyvSuccess else peyvWarning,
                        )
                    }
                }
                // The index drives the staggered entrance animation of each card.
                itemsIndexed(rows) { index, row -> PaymentCard(row, index) }
                item { Spacer(Modifier.height(space8)) }
            }
        }
    }
}

@Composable
private fun PaymentCard(row: PaymentRow, index: Int) {
    val statusText: String
    val statusColor: Color
    // Settled is checked before started, so a row matching both is labelled settled. Each branch
    // assigns both vals exactly once.
    when {
        row.settled -> { statusText = stringResource(R.string.payment_settled); statusColor = peyvSuccess }
        row.started -> { statusText = stringResource(R.string.payment_partial); statusColor = peyvWarning }
        else -> { statusText = stringResource(R.string.payment_none); statusColor = peyvDanger }
    }
    PeyvCard(modifier = Modifier.padding(bottom = space8).peyvStaggerIn(index)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = row.className,
                style = peyvBodyStrongStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            PeyvChip(text = statusText, color = statusColor)
        }
        Spacer(Modifier.height(space8))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = formatMoney(row.paid) + " " +
                    stringResource(R.string.payment_of_total).format(formatMoney(row.tuition)),
                style = peyvBodyStyle,
                modifier = Modifier.weight(1f),
            )
            // The remaining amount is shown only while it is positive.
            if (row.remaining > 0) {
                Text(
                    stringResource(R.string.payment_remaining) + ": " + formatMoney(row.remaining),
                    style = peyvMicroStyle.copy(color = peyvWarning),
                )
            }
        }
        Spacer(Modifier.height(space8))
        // Uses the same zero-tuition guard as the totals bar, colored to match the status chip.
        PeyvProgressBar(
            progress = if (row.tuition > 0) (row.paid / row.tuition).toFloat() else 0f,
            color = statusColor,
        )
    }
}
