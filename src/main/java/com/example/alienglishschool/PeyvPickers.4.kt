/*
 * Builds a Jalali-calendar date picker dialog and its helpers. The dialog seeds three remembered
 * MutableIntState holders (year, zero-based month, day) from a stored string or from today. It
 * reads them to size the month grid and passes the same holders to the content and the confirm
 * button. peyvDatePickerShiftMonth changes those holders in place, wrapping the year and keeping
 * the day within the new month.
 */
package com.example.alienglishschool

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun peyvDatePlaceholder(): String {
    val today = JalaliCalendar.today()
    // Calendar months are one-based, so month 1 maps to index 0 for monthName.
    return "${today.day} ${monthName(today.month - 1)} ${today.year}"
}

@Composable
fun peyvMonthName(monthOneBased: Int): String = monthName(monthOneBased - 1)

@Composable
internal fun monthName(monthZeroBased: Int): String {
    // Out-of-range indices are clamped rather than thrown: -1 yields month_1 and 12 yields
    // month_12.
    val res = listOf(
        R.string.month_1, R.string.month_2, R.string.month_3, R.string.month_4,
        R.string.month_5, R.string.month_6, R.string.month_7, R.string.month_8,
        R.string.month_9, R.string.month_10, R.string.month_11, R.string.month_12,
    )[monthZeroBased.coerceIn(0, 11)]
    return stringResource(res)
}

/** First letter of each localized day label. */
@Composable
internal fun weekdayInitials(): List<String> = ClassRepository.WEEK_DAYS.map { dayLabel(it).take(1) }

@Composable
internal fun PeyvDatePickerDialog(
    initial: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // When parseStored returns null for the initial string, the picker starts at today's date.
    val start = JalaliCalendar.parseStored(initial) ?: JalaliCalendar.today()
    // remember has no keys, so a later change to initial does not reset the selection while the
    // dialog stays composed.
    val yearState = remember { mutableIntStateOf(JalaliCalendar.clampYear(start.year)) }
    val monthState = remember { mutableIntStateOf((start.month - 1).coerceIn(0, 11)) } // 0..11 internal
    // The day is used as parsed and is not clamped against the month length here.
    val dayState = remember { mutableIntStateOf(start.day) }

    // These values are read during composition, so the grid size and first weekday follow the
    // holders whenever the dialog recomposes.
    val year = readYear(yearState)
    val month = readMonth(monthState)
    // The stored month is zero-based, and the JalaliCalendar calls take it one-based.
    val daysInMonth = JalaliCalendar.monthLength(year, month + 1)
    val firstWeekdayIndex = JalaliCalendar.weekdayIndex(year, month + 1, 1)
    val todayJalali = remember { JalaliCalendar.today() }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            peyvDatePickerConfirmButton(
                onConfirm = onConfirm,
                year = yearState,
                month = monthState,
                day = dayState,
            )
        },
        modifier = peyvDialogEnter(),
        dismissButton = {
            peyvDatePickerCancelButton(onDismiss = onDismiss)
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
            PeyvDatePickerContent(
                month = monthState,
                year = yearState,
                selectedDay = dayState,
                firstDayOffset = firstWeekdayIndex,
                daysInMonth = daysInMonth,
                date = todayJalali,
            )
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface,
    )
}

/** State readers — keeps call sites tied to the [MutableIntState] holders. */
internal fun readYear(s: MutableIntState): Int = s.intValue
internal fun readMonth(s: MutableIntState): Int = s.intValue
internal fun readDay(s: MutableIntState): Int = s.intValue
private fun setYearState(s: MutableIntState, value: Int) { s.intValue = value }
private fun setMonthState(s: MutableIntState, value: Int) { s.intValue = value }
private fun setDayState(s: MutableIntState, value: Int) { s.intValue = value }

internal fun peyvDatePickerShiftMonth(
    monthState: MutableIntState,
    yearState: MutableIntState,
    dayState: MutableIntState,
    delta: Int,
) {
    // A delta of -1 from month 0 gives -1, which wraps to 11 in the previous year; a result past
    // 11 wraps to 0 in the next year.
    var m = readMonth(monthState) + delta
    var y = readYear(yearState)
    if (m < 0) { m = 11; y -= 1 } else if (m > 11) { m = 0; y += 1 }
    // Clamping runs after the wrap, so the year that results from stepping is passed through
    // clampYear before it is stored.
    y = JalaliCalendar.clampYear(y)
    setMonthState(monthState, m)
    setYearState(yearState, y)
    val len = JalaliCalendar.monthLength(y, m + 1)
    // Keeps the selected day valid, so day 31 moving into a 30-day month becomes 30.
    if (readDay(dayState) > len) setDayState(dayState, len)
}
