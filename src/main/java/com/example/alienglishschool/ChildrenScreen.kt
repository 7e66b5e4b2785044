/*
 * Builds a parent's overview of linked children: one effect loads the current user, the children,
 * and every level and class, then derives one ChildCard per child from that child's enrollments
 * and attendance. Until that load finishes the screen shows skeletons; afterwards it shows either
 * an empty state or a list of cards. Selection lives in the shared PeyvChild object: a single
 * child is selected during loading, and tapping a card selects that child before onOpenChild runs.
 * ChildOverviewCard lays out each card, and Fact renders every label-and-value pair in it.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SupervisorAccount
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp

/*
 * Parent overview of all linked children. Every card is tappable: it points
 * PeyvChild at that student and opens the child's screen.
 */

@Composable
fun ChildrenScreen(
    onBack: () -> Unit = {},
    onOpenChild: () -> Unit = {},
) {
    // Stays empty until the effect assigns the whole list at once, so the UI never renders a
    // partly built list.
    var cards by remember { mutableStateOf<List<ChildCard>>(emptyList()) }
    // Starts true so the first frame shows skeletons instead of the empty-state message.
    var loading by remember { mutableStateOf(true) }

    // With a Unit key this runs once when the screen enters composition, not on recomposition. Its
    // calls run one after another, so the current user is loaded before the children query starts.
    LaunchedEffect(Unit) {
        loading = true
        UserRepository.loadCurrentUser()
        val children = ParentRepository.myChildren()
        // With exactly one child, select it right away.
        PeyvChild.selectIfSingle(children)
        // Levels and classes are fetched once and shared by every child's card rather than fetched
        // per child.
        val levels = LevelRepository.getAll()
        val classes = ClassRepository.getAll()
        // Each child costs two more fetches (enrollments and attendance), so three children mean
        // six extra calls before anything is shown.
        cards = children.map { child ->
            val enrollments = EnrollmentRepository.getByStudent(child.id)
            val attendance = AttendanceRepository.getByStudent(child.id)
            // Only the exact lowercase statuses "present" and "late" count as attended; any other
            // status still adds to the denominator. For example, 7 present, 1 late and 2 other
            // records give (8 / 10) * 100 = 80, and 2 of 3 gives 66 because toInt truncates.
            val present = attendance.count { it.status == "present" }
            val late = attendance.count { it.status == "late" }
            ChildCard(
                student = child,
                levelLabel = LevelRepository.labelOf(levels, child.levelId),
                money = PaymentRepository.summaryFor(child.id, enrollments, classes),
                // Present and late both count as attended.
                attendanceRate = if (attendance.isEmpty()) null
                else (((present + late).toDouble() / attendance.size) * 100).toInt(),
                classCount = enrollments.size,
            )
        }
        // Cards are assigned before this flips, so the screen leaves the skeleton state with the
        // final list already in place.
        loading = false
    }

    PeyvScreen(title = stringResource(R.string.menu_children), onBack = onBack) {
        // The loading branch comes first, so the empty list during loading shows skeletons rather
        // than the empty state.
        when {
            loading -> PeyvSkeletonCards(count = 2)
            cards.isEmpty() -> PeyvEmptyState(
                icon = Icons.Outlined.SupervisorAccount,
                message = stringResource(R.string.no_children_linked),
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            else -> {
                // The hint appears only with two or more children, because a single child was
                // already selected during loading.
                if (cards.size > 1) {
                    Text(
                        text = stringResource(R.string.select_child),
                        color = peyvInkFaint,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(bottom = peyvCardGap),
                    )
                }
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(
                        bottom = peyvListBottomSpace,
                    ),
                ) {
                    // The key keeps each child's card bound to its identity
                    // when the list is re-fetched.
                    items(cards, key = { it.student.id }) { c ->
                        ChildOverviewCard(
                            card = c,
                            selected = PeyvChild.id == c.student.id,
                            onClick = {
                                // Point the shared context at the chosen
                                // child and open it.
                                PeyvChild.select(c.student)
                                onOpenChild()
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * One child at a glance: identity, then the money facts
 * (Due / Paid / Remaining + progress), then attendance and classes.
 *
 * The whole card is the selection target, so a parent never has to find a
 * separate button to go from overview to detail.
 */
@Composable
private fun ChildOverviewCard(
    card: ChildCard,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The selected child is marked by raised elevation here and by the avatar colour and chip
    // below.
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
        onClick = onClick,
        elevation = if (selected) peyvElevationRaised else peyvElevationRest,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // take(1) gives an empty initial instead of throwing when firstName is empty.
            PeyvAvatar(
                card.student.firstName.take(1),
                color = if (selected) peyvPurple else peyvBlue,
            )
            Spacer(Modifier.width(space12))
            Column(Modifier.weight(1f)) {
                Text(
                    card.student.fullName,
                    color = peyvInk,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    // A blank label means the child has no level.
                    card.levelLabel.ifBlank { stringResource(R.string.level_none) },
                    color = peyvInkFaint,
                    fontSize = 12.sp,
                )
            }
            // Only the card matching PeyvChild.id shows this chip.
            if (selected) PeyvChip(stringResource(R.string.select_child), color = peyvPurple)
        }

        Spacer(Modifier.height(space12))
        PeyvHairline()
        Spacer(Modifier.height(space12))

        // ── money
        Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            // Three equal weights split the row into thirds: due, paid and remaining.
            Fact(stringResource(R.string.payment_due), formatMoney(card.money.due), Modifier.weight(1f))
            // The paid amount is shown in the success tone.
            Fact(stringResource(R.string.payment_paid), formatMoney(card.money.paid), Modifier.weight(1f), peyvSuccess)
            // A remaining amount of zero or below, including an overpayment, shows in the success
            // tone, and anything above zero shows in the danger tone. For example, due 100 with
            // paid 120 gives -20, which shows green.
            Fact(
                stringResource(R.string.payment_remaining),
                formatMoney(card.money.remaining),
                Modifier.weight(1f),
                if (card.money.remaining <= 0) peyvSuccess else peyvDanger,
            )
        }
        Spacer(Modifier.height(space12))
        // The bar's colour follows isSettled rather than the remaining check above, so the two
        // colours come from separate fields of the summary.
        PeyvProgressBar(
            progress = card.money.progress,
            color = if (card.money.isSettled) peyvSuccess else peyvWarning,
        )

        // ── academic strip: attendance rate + number of enrollments.
        Spacer(Modifier.height(space12))
        Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            // A null rate (a child with no attendance records) shows "-" instead of a misleading
            // 0%.
            Fact(
                stringResource(R.string.progress_attendance_rate),
                card.attendanceRate?.let { "$it%" } ?: "-",
                Modifier.weight(1f),
            )
            // The class count is the number of enrollments, so a child enrolled twice in one class
            // would count twice.
            Fact(
                stringResource(R.string.earnings_classes),
                card.classCount.toString(),
                Modifier.weight(1f),
            )
        }
    }
}

/**
 * Renders a small faint label above a bold value. The caller chooses the tone, which defaults to
 * the ink colour.
 */
@Composable
private fun Fact(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    tone: Color = peyvInk,
) {
    Column(modifier) {
        // The label sits outside the direction override, so it follows the surrounding layout
        // direction.
        Text(label, color = peyvInkFaint, fontSize = 11.sp)
        // Amounts are always laid out left-to-right, also in RTL layouts.
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Ltr,
        ) {
            // The value reaches this point already formatted as text, and peyvNumerals is applied
            // to that whole string.
            Text(
                peyvNumerals(value),
                color = tone,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
