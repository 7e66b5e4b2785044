/*
 * Draws the body of the date picker from three mutable int states (month, year and selected day)
 * plus a first-day offset and a day count that the caller supplies. Those two numbers must match
 * the month and year held in the states. Clicks do not change state here: the previous and next
 * buttons and each day cell pass the states to the peyvDatePicker helpers. Every state read goes
 * through readMonth, readYear and readDay.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Body of the Jalali date picker dialog: the month header with previous and next buttons,
 * the weekday initials, and the grid of day cells with selection and today highlighting.
 */
@Composable
internal fun PeyvDatePickerContent(
    month: MutableIntState,
    year: MutableIntState,
    selectedDay: MutableIntState,
    firstDayOffset: Int,
    daysInMonth: Int,
    date: JalaliCalendar.Date,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // ── Month / year navigation ─────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The year, month and selected-day states are all handed to the helper, so any change
            // to month, year or selection on navigation happens there and not in this composable.
            IconButton(onClick = { peyvDatePickerPrevMonth(year, month, selectedDay) }, modifier = Modifier.size(peyvMinTouch)) {
                Icon(imageVector = Icons.Default.ChevronLeft, contentDescription = stringResource(R.string.calendar_previous_month))
            }
            // The weight of 1f lets the label column take all the width left between the two
            // fixed-size buttons, which keeps the month and year centred.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = monthName(readMonth(month)), style = peyvBodyStrongStyle)
                // The year label is always laid out left-to-right, whatever layout direction the
                // rest of the dialog uses.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    peyvDatePickerYearLabel(year = year)
                }
            }
            IconButton(onClick = { peyvDatePickerNextMonth(year, month, selectedDay) }, modifier = Modifier.size(peyvMinTouch)) {
                Icon(imageVector = Icons.Default.ChevronRight, contentDescription = stringResource(R.string.calendar_next_month))
            }
        }
        Spacer(modifier = Modifier.height(space8))
        // ── Weekday initials ────────────────────────────────────────────
        Row(modifier = Modifier.fillMaxWidth()) {
            // Each initial gets an equal weighted share of the row, the same as the seven equal
            // cells of each grid row below, so the initials line up over the day columns.
            weekdayInitials().forEach { initial ->
                Text(
                    text = initial,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = peyvMicroStyle,
                )
            }
        }
        Spacer(modifier = Modifier.height(space4))
        // ── The day grid ────────────────────────────────────────────────
        repeat(6) { week ->
            Row(modifier = Modifier.fillMaxWidth()) {
                // Cell (week, column) gets day number week * 7 + column - firstDayOffset + 1. With
                // an offset of 3, week 0 column 3 gives 1, and earlier cells give 0 or less. The 6
                // by 7 grid holds 42 cells, so an offset of 6 with 31 days needs 37 cells and
                // still fits.
                repeat(7) { column ->
                    val dayNumber = week * 7 + column - firstDayOffset + 1
                    // The outer cell is drawn even when it has no day, so every row keeps seven
                    // equal columns.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(38.dp)
                            .padding(2.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Cells whose number falls outside 1..daysInMonth stay empty, both before
                        // the first day and after the last.
                        if (dayNumber in 1..daysInMonth) {
                            val selected = dayNumber == readDay(selectedDay)
                            // The month state is compared after adding 1, so it counts one lower
                            // than JalaliCalendar.Date.month. A selected day never counts as
                            // today, so the selected fill takes the place of the today border.
                            val isToday = !selected &&
                                    readYear(year) == date.year &&
                                    readMonth(month) + 1 == date.month &&
                                    dayNumber == date.day
                            // The shape is clipped before the background and ripple are added, so
                            // both the purple fill and the touch ripple stay circular. The border
                            // is added only for today.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(CircleShape)
                                    .background(if (selected) peyvPurple else Color.Transparent)
                                    .then(
                                        if (isToday) Modifier.border(peyvHairlineWidth, peyvPurple, CircleShape)
                                        else Modifier
                                    )
                                    .peyvRipple(
                                        onClick = { peyvDatePickerSelectDay(dayNumber, selectedDay) },
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Day numbers are also forced left-to-right, the same as the year
                                // label.
                                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                    peyvDatePickerDayText(
                                        day = dayNumber,
                                        isSelected = selected,
                                        isToday = isToday,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
