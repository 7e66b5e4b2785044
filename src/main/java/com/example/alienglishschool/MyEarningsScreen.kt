/*
 * Shows the signed-in teacher's earnings for one term or for all terms, along with their payout
 * history. One effect runs once to load the teacher id, the terms, the active term's earnings and
 * all payouts, and then clears the loading flag. A second effect, keyed on the selected term id,
 * reloads earnings whenever the dropdown changes it. Payouts are filtered locally by term, while
 * the totals come from the repository. Stat and Ltr draw each figure as a small label above a bold
 * left-to-right value.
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/** Teacher-facing earnings summary per term: earned vs paid out, plus the payout history. */
@Composable
fun MyEarningsScreen(onBack: () -> Unit = {}) {
    var earnings by remember { mutableStateOf(TeacherEarnings()) }
    var payouts by remember { mutableStateOf<List<TeacherPayout>>(emptyList()) }
    var terms by remember { mutableStateOf<List<Term>>(emptyList()) }
    var termId by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var teacherId by remember { mutableStateOf("") }

    // These steps run in order because termId comes from the loaded terms and the earnings call
    // needs both ids. A missing user or teacher id gives a blank teacherId. No active term gives a
    // blank termId, which the screen treats as all terms.
    LaunchedEffect(Unit) {
        teacherId = UserRepository.loadCurrentUser()?.teacherId ?: ""
        terms = TermRepository.getAll()
        termId = terms.firstOrNull { it.isActive }?.id ?: ""
        earnings = TeacherPayoutRepository.earningsFor(teacherId, termId)
        payouts = TeacherPayoutRepository.getByTeacher(teacherId)
        loading = false
    }
    // This runs again on every termId change, including the one made by the first effect. The
    // guard skips the call until a teacher id is known.
    LaunchedEffect(termId) {
        if (teacherId.isNotBlank()) {
            earnings = TeacherPayoutRepository.earningsFor(teacherId, termId)
        }
    }

    val allTerms = stringResource(R.string.all_terms)
    // A blank termId keeps every payout. Choosing a term with id "t2" keeps only payouts whose
    // termId is "t2".
    val filtered = remember(payouts, termId) { if (termId.isBlank()) payouts else payouts.filter { it.termId == termId } }

    PeyvScreen(title = stringResource(R.string.menu_earnings), onBack = onBack) {
        // Returning from the content lambda renders only the skeleton while data loads.
        if (loading) { PeyvSkeletonCards(count = 3); return@PeyvScreen }

        // The choice is mapped back to a term by name. Picking the all-terms label, or a name that
        // matches no term, sets termId blank. If two terms share a name, the first one wins.
        PeyvChoiceDropdown(
            label = stringResource(R.string.this_term),
            options = listOf(allTerms) + terms.map { it.name },
            selected = (terms.firstOrNull { it.id == termId }?.name ?: allTerms),
            onSelect = { chosen -> termId = terms.firstOrNull { it.name == chosen }?.id ?: "" },
            modifier = Modifier.fillMaxWidth(),
            placeholder = stringResource(R.string.select)
        )
        Spacer(Modifier.height(peyvCardGap))

        PeyvCard(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Stat(stringResource(R.string.earnings_students), earnings.studentCount.toString(), peyvInk)
                Stat(stringResource(R.string.earnings_classes), earnings.classCount.toString(), peyvInk)
                Stat(stringResource(R.string.earnings_rate), formatMoney(earnings.ratePerStudent), peyvInk)
            }
            Spacer(Modifier.height(space12))
            PeyvHairline(); Spacer(Modifier.height(space12))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Stat(stringResource(R.string.earnings_earned), formatMoney(earnings.earned), peyvInk)
                Stat(stringResource(R.string.earnings_paid), formatMoney(earnings.paidOut), peyvSuccess)
                // A remaining amount of zero or less is shown in the success colour, and anything
                // above zero in the warning colour.
                Stat(stringResource(R.string.earnings_remaining), formatMoney(earnings.remaining), if (earnings.remaining <= 0) peyvSuccess else peyvWarning)
            }
            Spacer(Modifier.height(space12))
            // The fraction paid is clamped to 0..1. For example, 150 paid of 100 earned gives 1.5,
            // drawn as a full bar. When nothing is earned the bar stays empty instead of dividing
            // by zero.
            PeyvProgressBar(progress = if (earnings.earned > 0) (earnings.paidOut / earnings.earned).coerceIn(0.0, 1.0).toFloat() else 0f, color = peyvSuccess)
        }
        Spacer(Modifier.height(peyvSectionGap))

        PeyvSectionHeader(stringResource(R.string.payout_history))
        if (filtered.isEmpty()) {
            PeyvEmptyState(Icons.Outlined.CreditCard, stringResource(R.string.earnings_empty), Modifier.weight(1f).fillMaxWidth())
        } else {
            PeyvLazyColumn(Modifier.weight(1f).fillMaxWidth(), PaddingValues(bottom = peyvListBottomSpace)) {
                // Rows are keyed by payout id so they keep their identity when the filter changes.
                // Ids must be unique within the list.
                items(filtered, key = { it.id }) { payout -> PayoutItem(payout) }
            }
        }
    }
}

@Composable
private fun RowScope.Stat(label: String, value: String, tone: Color) {
    // weight(1f) gives each of the three stats an equal share of the row width.
    Column(modifier = Modifier.weight(1f)) {
        Text(label, color = peyvInkFaint, fontSize = 11.sp)
        Ltr(value, 16.sp, tone, bold = true)
    }
}

/** Forces left-to-right layout so amounts don't flip inside RTL locales. */
@Composable
private fun Ltr(text: String, size: TextUnit, tone: Color, bold: Boolean = false) {
    CompositionLocalProvider(
        LocalLayoutDirection provides
            LayoutDirection.Ltr
    ) {
        Text(text, color = tone, fontSize = size, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    }
}
