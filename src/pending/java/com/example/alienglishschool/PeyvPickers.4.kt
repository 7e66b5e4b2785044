package com.example.alienglishschool

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Single-date selection only.
 */
@Composable
fun PeyvDateChip(
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = stringResource(R.string.select_date),
) {
    var open by remember { mutableStateOf(false) }
    // A blank selection shows today's date as a hint, while hasValue stays false.
    val displayValue = selected.ifBlank { peyvDatePlaceholder() }

    peyvInteractiveChipBox(
        modifier = modifier,
        onClick = { open = true },
        hasValue = selected.isNotBlank(),
        cornerRadius = peyvChipRadius.dp,
        fillColor = peyvSurface,
        clickDescription = stringResource(R.string.select_date),
        minHeight = 48,
    ) {
        CompactChipLabel(
            leadingIcon = { Icon(Icons.Filled.DateRange, contentDescription = null) },
            label = label,
            value = displayValue,
            trailing = null,
        )
    }

    if (open) {
        PeyvDatePickerDialog(
            initial = selected,
            onDismiss = { open = false },
            onConfirm = { picked ->
                onSelect(picked)
                open = false
            },
        )
    }
}

@Composable
private fun peyvDatePlaceholder(): String {
    val today = JalaliCalendar.today()
    // JalaliCalendar months are one-based, but monthName takes a zero-based index.
    return "${today.day} ${monthName(today.month - 1)} ${today.year}"
}

@Composable
fun peyvMonthName(monthOneBased: Int): String = monthName(monthOneBased - 1)

@Composable
private fun monthName(monthZeroBased: Int): String {
    // coerceIn maps an out-of-range index to the first or last month instead of throwing.
    val res = listOf(
        R.string.month_1, R.string.month_2, R.string.month_3, R.string.month_4,
        R.string.month_5, R.string.month_6, R.string.month_7, R.string.month_8,
        R.string.month_9, R.string.month_10, R.string.month_11, R.string.month_12,
    )[monthZeroBased.coerceIn(0, 11)]
    return stringResource(res)
}

/** First letter of each localized day label. */
@Composable
private fun weekdayInitials(): List<String> = ClassRepository.WEEK_DAYS.map { dayLabel(it).take(1) }

@Composable
private fun PeyvDatePickerDialog(
    initial: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // A blank or unparseable stored value opens the picker on today's date.
    val start = JalaliCalendar.parseStored(initial) ?: JalaliCalendar.today()
    // The state is seeded only when the dialog enters composition. Later changes to initial do not
    // reset it while the dialog is open.
    val yearState = remember { mutableIntStateOf(JalaliCalendar.clampYear(start.year)) }
    // The month is kept zero-based here, so every JalaliCalendar call below passes month + 1.
    val monthState = remember { mutableIntStateOf((start.month - 1).coerceIn(0, 11)) } // 0..11 internal
    val dayState = remember { mutableIntStateOf(start.day) }

    val year = readYear(yearState)
    val month = readMonth(monthState)
    // Recomputed on every recomposition from the current year and month, so the grid follows month
    // shifts.
    val daysInMonth = JalaliCalendar.monthLength(year, month + 1)
    val firstWeekdayIndex = JalaliCalendar.weekdayIndex(year, month + 1, 1)
    val todayJalali = remember { JalaliCalendar.today() }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            peyvDatePickerConfirm(
                onConfirm = onConfirm,
                yearState = yearState,
                monthState = monthState,
                dayState = dayState,
            )
        },
        modifier = peyvDialogEnter(),
        dismissButton = {
            peyvDatePickerDismiss(onDismiss = onDismiss)
        },
        icon = null,
        title = {
            Text(
                stringResource(R.string.select_date),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            peyvDatePickerContent(
                monthState = monthState,
                yearState = yearState,
                dayState = dayState,
                weekdayIndex = firstWeekdayIndex,
                monthLength = daysInMonth,
                today = todayJalali,
            )
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface,
    )
}

/** State readers — keeps call sites tied to the [MutableIntState] holders. */
private fun readYear(s: MutableIntState): Int = s.intValue
private fun readMonth(s: MutableIntState): Int = s.intValue
private fun readDay(s: MutableIntState): Int = s.intValue

private fun peyvDatePickerShiftMonth(
    monthState: MutableIntState,
    yearState: MutableIntState,
    dayState: MutableIntState,
    delta: Int,
) {
    var m = readMonth(monthState) + delta
    var y = readYear(yearState)
    // Assumes a one-step delta: stepping back from month 0 lands on month 11 of the previous year,
    // and stepping forward from 11 lands on month 0 of the next year.
    if (m < 0) { m = 11; y -= 1 } else if (m > 11) { m = 0; y += 1 }
    // Clamped after the wrap, so stepping past the edge of the allowed range leaves the year at
    // that edge.
    y = JalaliCalendar.clampYear(y)
    setMonthState(monthState, m)
    setYearState(yearState, y)
    val len = JalaliCalendar.monthLength(y, m + 1)
    // Keeps the selected day valid for the new month. For example, day 31 becomes 30 when the new
    // month has 30 days.
    if (readDay(dayState) > len) setDayState(dayState, len)
}
