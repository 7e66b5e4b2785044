/*
 * Draws form fields that look like text inputs but open a picker instead of taking typed text: a
 * time field, a date field and a dropdown of strings, all drawn through one shared row composable
 * that shows the value, or a faint placeholder, with optional trailing content. Each public field
 * keeps its own remembered open or expanded flag. Tapping the row sets the flag, the dialog or
 * menu is composed only while the flag is true, and a confirmed choice goes to the caller's
 * onChange before the flag is cleared. The fields hold no value of their own: the caller owns the
 * string and must pass the new value back in before the display changes. A separate grid
 * composable lays out number chips six to a row for tap selection.
 */
package com.example.alienglishschool

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** A text field rendered read-only whose tap opens a picker. The trailing icon is the affordance. */
@Composable
private fun PickerField(
    value: String,
    placeholder: String,
    contentDescription: String,
    trailingIcon: ImageVector?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    singleLine: Boolean = false,
    extraTrailing: (@Composable () -> Unit)? = null,
) {
    // A read-only field that opens the picker on click. It stays one line tall, so every
    // picker field in a form row has the same height.
    Row(
        modifier
            .peyvField()
            .clickable(onClick = onClick)
            .semantics { this.contentDescription = contentDescription },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives this box all the width the trailing content leaves over, so the icons
        // keep their fixed size while a long value is clipped.
        Box(
            Modifier
                .weight(1f)
                .focusProperties { canFocus = false }
                .onFocusChanged { if (it.isFocused) onClick() },
            contentAlignment = Alignment.CenterStart,
        ) {
            // A value too long for the field is clipped to a single line.
            Text(
                value.ifEmpty { placeholder },
                style = if (value.isEmpty()) peyvBodyStyle.copy(color = peyvInkFaint) else peyvBodyStyle,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                softWrap = false,
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The extra trailing content is drawn before the icon, so a field that passes both shows
        // the extra content to the left of the icon.
        if (extraTrailing != null) extraTrailing()
        // The trailing icon marks the field as a picker.
        if (trailingIcon != null) {
            // The icon has no content description of its own because the row's semantics already
            // carry one. It is drawn at space24 when singleLine is set and at space20 otherwise.
            Icon(
                imageVector = trailingIcon,
                contentDescription = null,
                modifier = Modifier.size(if (singleLine) space24 else space20),
                tint = peyvInkFaint,
            )
        }
    }
}

/**
 * A time field: a read-only field that opens [PeyvTimePickerDialog]. `value` stays in the
 * comparable 24-hour `HH:mm` form.
 */
@Composable
fun PeyvTimeField(
    value: String,
    placeholder: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The flag lives in remember, so it resets to false whenever this field leaves composition.
    var open by remember { mutableStateOf(false) }

    PickerField(
        value = value,
        placeholder = placeholder,
        // Guest-facing: read as a display time rather than the raw value.
        contentDescription = displayClock(value).ifEmpty { placeholder },
        trailingIcon = Icons.Filled.AccessTime,
        onClick = { open = true },
        modifier = modifier,
        singleLine = true,
    )

    if (open) {
        // When the value does not parse, for example an empty string, the dialog falls back to
        // 12:00.
        val parsed = parseTime(value)
        // The confirmed pair is zero-padded, so (9, 5) becomes "09:05". Fixed-width HH:mm strings
        // then sort the same way as the times they hold.
        PeyvTimePickerDialog(
            initialHour = parsed?.first ?: 12,
            initialMinute = parsed?.second ?: 0,
            onDismiss = { open = false },
            onConfirm = {
                onChange("%02d:%02d".format(it.first, it.second))
                open = false
            },
        )
    }
}

/**
 * A grid of tappable number chips, six to a row. The chip equal to [selected] is highlighted;
 * tapping a chip hands its number to [onSelect].
 */
@Composable
private fun TimeGrid(hours: List<Int>, selected: Int, onSelect: (Int) -> Unit) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val gap = space8
        val columns = 6
        // The chip width is (maxWidth − 5·gap) / 6. Six square chips and five gaps then fill the
        // row exactly.
        val chipSize = (maxWidth - gap * (columns - 1)) / columns
        // This is ceiling division: 13 numbers give (13 + 5) / 6 = 3 rows, and an empty list gives
        // 0 rows, so nothing is drawn.
        val rows = (hours.size + columns - 1) / columns
        Column(verticalArrangement = Arrangement.spacedBy(gap)) {
            for (r in 0 until rows) {
                Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                    for (c in 0 until columns) {
                        // The flat index is r·6 + c. With 13 numbers, the third row holds index 12
                        // followed by five nulls.
                        val hour = hours.getOrNull(r * columns + c)
                        if (hour != null) {
                            val isSelected = hour == selected
                            // Selection compares values, so every chip equal to selected is
                            // highlighted, and a selected value missing from the list highlights
                            // none. A selected chip is filled with the heading colour and has no
                            // border; the others get a surface fill and a 1dp border.
                            Box(
                                Modifier
                                    .size(chipSize)
                                    .background(if (isSelected) peyvHeading else peyvSurface, peyvShapes.sm)
                                    .then(if (isSelected) Modifier else Modifier.border(1.dp, peyvBorder, peyvShapes.sm))
                                    .clickable { onSelect(hour) },
                                contentAlignment = Alignment.Center,
                            ) {
                                // The label colours are the reverse of the fill, so the number
                                // stays readable on both chip styles.
                                Text(
                                    hour.toString(),
                                    style = peyvCaptionStrongStyle.copy(color = if (isSelected) peyvSurface else peyvHeading),
                                )
                            }
                        } else {
                            // The empty cells get a spacer of chip size, which keeps the chips of
                            // a short last row aligned with the columns above.
                            Spacer(Modifier.size(chipSize))
                        }
                    }
                }
            }
        }
    }
}

/* ---------------------------------------------------------------------------------------------
 * Date picker: a PEYV panel of tappable day/month/year chip grids. `value` stays canonical
 * YYYY-MM-DD.
 * ------------------------------------------------------------------------------------------- */

@Composable
fun PeyvDateField(
    value: String,
    placeholder: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var open by remember { mutableStateOf(false) }

    // This mirrors the time field, except that the spoken description comes from displayDate.
    PickerField(
        value = value,
        placeholder = placeholder,
        // Guest-facing: read as a display date rather than an ISO string.
        contentDescription = displayDate(value).ifEmpty { placeholder },
        trailingIcon = Icons.Filled.CalendarMonth,
        onClick = { open = true },
        modifier = modifier,
        singleLine = true,
    )

    if (open) {
        // The current value is handed to the dialog unchanged, and the string it confirms is
        // forwarded to onChange as is.
        PeyvDatePickerDialog(
            initialDate = value,
            onDismiss = { open = false },
            onConfirm = {
                onChange(it)
                open = false
            },
        )
    }
}

/**
 * A read-only choice field that opens a dropdown of plain strings. Tapping the field opens the
 * menu; the trailing chevron turns to read as open.
 */
@Composable
fun PeyvChoiceDropdown(
    value: String,
    options: List<String>,
    placeholder: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    description: String = "",
) {
    var expanded by remember { mutableStateOf(false) }
    // The field and the menu share this Box, so the DropdownMenu opens anchored to the field.
    Box(modifier) {
        // There is no fixed trailing icon here. The chevron comes in through extraTrailing so that
        // it can animate: it turns 180° over 120 ms when the menu opens and turns back when the
        // menu closes.
        PickerField(
            value = value,
            placeholder = placeholder,
            contentDescription = description.ifEmpty { placeholder },
            trailingIcon = null,
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            extraTrailing = {
                val rotation by animateFloatAsState(
                    if (expanded) 180f else 0f,
                    tween(durationMillis = 120, easing = FastOutSlowInEasing),
                    label = "choiceChevron",
                )
                Icon(
                    Icons.Filled.ArrowDropDown,
                    null,
                    Modifier.size(space24).rotate(rotation),
                    tint = peyvInkFaint,
                )
            },
        )
        // Dismissing the menu by tapping outside it only clears expanded and leaves the value
        // unchanged.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.background(peyvSurface, peyvShapes.lg),
        ) {
            // Each option equal to value is marked selected, so duplicate strings all show the
            // check. An empty options list opens an empty menu.
            options.forEach { option ->
                val selected = option == value
                // Choosing an item calls onChange even when it is already the current value, then
                // closes the menu.
                DropdownMenuItem(
                    text = {
                        Text(
                            option,
                            style = if (selected) peyvBodyStrongStyle.copy(color = peyvHeading) else peyvBodyStyle,
                        )
                    },
                    onClick = { onChange(option); expanded = false },
                    leadingIcon = {
                        if (selected) {
                            // The check mark is space16 + 2dp wide. The spacer in the other branch
                            // has the same size, so every label starts at the same x.
                            Icon(Icons.Filled.Check, null, Modifier.size(space16 + 2.dp), tint = peyvPurple)
                        } else {
                            // Without this spacer, the labels of unselected options would shift
                            // left of the checked one.
                            Spacer(Modifier.size(space16 + 2.dp))
                        }
                    },
                )
            }
        }
    }
}
