package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** Date and time pickers built on the Jalali calendar. */

/** Wraps the text in Unicode RLI/PDI so it is laid out as an isolated right-to-left run. */
private fun rtlIsolate(text: String): String =
    "\u2067" + text + "\u2069"

/** Formats a stored date as day, Jalali month name and year, or returns the
 * raw value when it can't be parsed. */
@Composable
fun peyvDisplayDate(stored: String): String {
    // Blank input returns an empty string without isolation marks, so the chip shows no text.
    if (stored.isBlank()) return ""
    // An unparsable value is shown as stored, without numeral conversion or isolation.
    val date = JalaliCalendar.parseStored(stored) ?: return stored
    val formatted = buildString {
        append(date.day)
        // monthName takes a zero-based index, so the stored month is shifted down by one before
        // lookup.
        append(" ").append(monthName(date.month - 1))
        append(" ").append(date.year)
    }
    // Numerals are converted before isolating, so the RLI/PDI marks wrap the whole string and stay
    // at its ends.
    return rtlIsolate(peyvNumerals(formatted))
}

/** Jalali month name and year only, or the raw value when it can't be parsed. */
@Composable
fun peyvDisplayMonthYear(stored: String): String {
    if (stored.isBlank()) return ""
    val date = JalaliCalendar.parseStored(stored) ?: return stored
    return rtlIsolate(peyvNumerals(monthName(date.month - 1) + " " + date.year))
}

/**
 * A read-only date field that opens a Jalali calendar picker. The field shows the
 * value through peyvDisplayDate and passes the picked value to onValueChange.
 */
@Composable
fun PeyvDateField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Picker visibility is local state; nothing outside this field can open or close it.
    var open by remember { mutableStateOf(false) }
    PickerField(
        label = label,
        value = peyvDisplayDate(value),
        placeholder = peyvDatePlaceholder(),
        icon = Icons.Outlined.CalendarMonth,
        onClick = { open = true },
        modifier = modifier
    )
    if (open) {
        // The dialog gets the stored value, not the display text. Confirming passes the picked
        // value to onValueChange before closing; dismissing leaves the value unchanged.
        PeyvDatePickerDialog(
            initial = value,
            onDismiss = { open = false },
            onConfirm = {
                onValueChange(it)
                open = false
            }
        )
    }
}

/** A compact pill chip that opens the Jalali date picker.
 * Shows the value through peyvDisplayDate; a blank value shows no text. */
@Composable
fun PeyvDateChip(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    var open by remember { mutableStateOf(false) }

    // Clip comes before background and ripple so both stay inside the pill shape; padding comes
    // after the click modifier, so the padded area is clickable too.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(peyvPillRadius))
            .background(peyvPurpleSoft)
            .peyvRipple(onClick = { open = true })
            .heightIn(min = 32.dp)
            .padding(horizontal = space12, vertical = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Outlined.CalendarMonth,
            contentDescription = stringResource(R.string.select_date),
            modifier = Modifier.size(space16),
            tint = peyvPurple
        )
        Spacer(Modifier.width(space4 + 2.dp))
        Text(
            peyvDisplayDate(value),
            style = peyvChipStyle.copy(color = peyvPurple)
        )
    }

    if (open) {
        PeyvDatePickerDialog(
            initial = value,
            onDismiss = { open = false },
            onConfirm = {
                onValueChange(it)
                open = false
            }
        )
    }
}
