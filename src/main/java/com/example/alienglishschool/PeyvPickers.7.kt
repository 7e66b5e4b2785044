/*
 * Provides dropdown content for choosing weekdays and a single-choice dropdown field. The day
 * items take the set of chosen days and report each tap through a toggle callback, so the caller
 * owns and updates the selection. The choice dropdown keeps only its open/closed flag locally. It
 * reports a pick to the caller as both the option text and its position, then closes itself.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Dropdown menu items for multi-select day selection.
 * Selected days show a filled, bordered check box and use the stronger body text style.
 */
@Composable
internal fun ColumnScope.dayDropdownItems(selectedDays: Collection<String>, onToggle: (String) -> Unit) {
    // Items follow the order of ClassRepository.WEEK_DAYS, so a value in selectedDays that is not
    // in that list never appears; an empty selectedDays leaves every box unchecked.
    ClassRepository.WEEK_DAYS.forEach { day ->
        val isSelected = day in selectedDays
        // Nothing here closes the menu, so several days can be toggled in one opening unless the
        // caller dismisses it.
        DropdownMenuItem(
            text = {
                Text(
                    text = dayLabel(day),
                    style = if (isSelected) peyvBodyStrongStyle else peyvBodyStyle,
                )
            },
            onClick = { onToggle(day) },
            leadingIcon = {
                val checkBg = if (isSelected) peyvPurple else Color.Transparent
                val borderColor = if (isSelected) peyvPurple else peyvInkFaint
                Box(
                    modifier = Modifier
                        .size(space24 - 2.dp)
                        .clip(RoundedCornerShape(space4 + 2.dp))
                        .background(checkBg)
                        .border(peyvHairlineWidth, borderColor, RoundedCornerShape(space4 + 2.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only a selected day gets the check mark; an unselected box stays empty, with
                    // a transparent fill and a faint border.
                    if (isSelected) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(space16),
                            tint = peyvOnAccent,
                        )
                    }
                }
            },
        )
    }
}

// ─────────────────────────────── Choice / Dropdown picker ─────────────────

/**
 * Single-select dropdown. Opens a styled `DropdownMenu` anchored to a trigger field.
 * [onSelectIndex] gets the chosen option's position, which tells equal options apart.
 */
@Composable
fun PeyvChoiceDropdown(
    label: String,
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    onSelectIndex: (Int) -> Unit = {},
) {
    // The open flag is remembered across recompositions but starts closed again if the composable
    // leaves and re-enters composition.
    val expanded = remember { mutableStateOf(false) }

    // The Box wraps both the field and the menu, so the DropdownMenu is anchored to the field's
    // position.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Tapping the field flips the open flag, and the trailing arrow points up while the menu
        // is open.
        PickerField(
            label = label,
            value = selected,
            placeholder = placeholder,
            icon = Icons.Outlined.CalendarMonth,
            onClick = { expanded.value = !expanded.value },
            ltrValue = false,
            trailing = {
                Icon(
                    imageVector = if (expanded.value) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                )
            },
        )

        // Dismissing by an outside tap or back press only closes the menu, and neither selection
        // callback fires.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.background(peyvSurface),
        ) {
            // Selection is matched by text, so equal options all show as selected; with options
            // ["A","B","A"] and selected "A", items 0 and 2 both get a check, and only
            // onSelectIndex tells which one was tapped.
            options.forEachIndexed { index, option ->
                val isSelected = option == selected
                // On click, onSelect runs first, then onSelectIndex, and the menu closes last.
                DropdownMenuItem(
                    text = {
                        Text(
                            text = option,
                            style = if (isSelected) peyvBodyStrongStyle else peyvBodyStyle,
                        )
                    },
                    onClick = { onSelect(option); onSelectIndex(index); expanded.value = false },
                    trailingIcon = {
                        if (isSelected) {
                            // The trailing check is drawn only for items whose text equals
                            // selected, and it uses the accent tint.
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                                tint = peyvPurple,
                                modifier = Modifier.size(space16),
                            )
                        }
                    },
                )
            }
        }
    }
}
