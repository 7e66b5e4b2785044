/*
 * Supplies small Compose pieces for a date picker and a weekday dropdown. The date-picker helpers
 * share three MutableIntState holders for year, zero-based month and day. Month stepping is
 * delegated to peyvDatePickerShiftMonth, and confirming turns the current three values into a
 * string with JalaliCalendar.formatStored. PeyvDayDropdown keeps its own open flag and shows the
 * chosen days as one joined line in a PickerField. It lists toggleable items in a DropdownMenu,
 * and its chevron turns with the open state.
 */
package com.example.alienglishschool

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource

/**
 * Passes delta -1 to the shared shift helper, which also receives year and day, so any rollover or
 * day adjustment is handled there; note the helper takes month before year.
 */
internal fun peyvDatePickerPrevMonth(year: MutableIntState, month: MutableIntState, day: MutableIntState) {
    peyvDatePickerShiftMonth(month, year, day, delta = -1)
}

@Composable
internal fun peyvDatePickerYearLabel(year: MutableIntState) {
    Text(
        text = year.intValue.toString(),
        style = peyvCaptionStyle,
    )
}

internal fun peyvDatePickerNextMonth(year: MutableIntState, month: MutableIntState, day: MutableIntState) {
    peyvDatePickerShiftMonth(month, year, day, delta = 1)
}

/**
 * Writes the day as given, with no check against the month's length.
 */
internal fun peyvDatePickerSelectDay(dayOfMonth: Int, day: MutableIntState) {
    day.intValue = dayOfMonth
}

@Composable
internal fun peyvDatePickerDayText(day: Int, isSelected: Boolean, isToday: Boolean) {
    Text(
        text = day.toString(),
        style = peyvCaptionStyle.copy(
            color = when {
                isSelected -> peyvSurface
                isToday -> peyvPurple
                else -> peyvInk
            },
        ),
    )
}

@Composable
internal fun peyvDatePickerConfirmButton(
    onConfirm: (String) -> Unit,
    year: MutableIntState,
    month: MutableIntState,
    day: MutableIntState,
) {
    val text = stringResource(R.string.ok)
    val color = peyvPurple
    // Keyed only on onConfirm because the lambda reads the states at click time and so still sends
    // current values; for example, year 1402, month state 0 and day 5 send formatStored(1402, 1,
    // 5).
    val onClick = remember(onConfirm) {
        {
            // The month state is zero-based; the stored form expects one-based months.
            onConfirm(JalaliCalendar.formatStored(year.intValue, month.intValue + 1, day.intValue))
        }
    }
    PeyvTertiaryButton(
        text = text,
        onClick = onClick,
        color = color,
    )
}

@Composable
internal fun peyvDatePickerCancelButton(onDismiss: () -> Unit) {
    PeyvTertiaryButton(stringResource(R.string.cancel), onDismiss)
}

@Composable
fun PeyvDayDropdown(
    label: String,
    selected: Collection<String>,
    onToggle: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The field sets this and the menu's dismiss clears it; dayDropdownItems never receives it, so
    // toggling a day leaves the menu open.
    var expanded by remember { mutableStateOf(false) }
    // Selected days in week order, joined into a single summary line.
    val summary = ClassRepository.WEEK_DAYS
        .filter { it in selected }
        .map { dayLabel(it) }
        .joinToString("${peyvComma()} ")

    Box(modifier) {
        PickerField(
            label = label,
            value = summary,
            placeholder = stringResource(R.string.select_days),
            icon = Icons.Outlined.CalendarMonth,
            onClick = { expanded = true },
            Modifier,
            false,
            trailing = { peyvDayDropdownChevron(expanded) },
        )
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.background(peyvSurface),
        ) {
            dayDropdownItems(selected, onToggle)
        }
    }
}

@Composable
private fun peyvDayDropdownChevron(expanded: Boolean) {
    // Turns the arrow 180 degrees over 120 ms when the menu opens and back when it closes.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(durationMillis = 120, easing = FastOutSlowInEasing),
        label = "dayChevron",
    )
    Icon(
        Icons.Filled.ArrowDropDown,
        null,
        modifier = Modifier
            .size(space24)
            .rotate(rotation),
        tint = peyvInkFaint,
    )
}
