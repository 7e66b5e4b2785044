/*
 * Builds the OK and Cancel buttons of a time-picking dialog and a tappable grid of two-digit
 * numbers for choosing an hour or minute. The buttons share hoisted state with their caller: two
 * MutableIntState values hold the hour and minute, and a MutableState<Boolean> shows or hides the
 * dialog. TimeGrid only reports taps through onPick, so the caller must update selected for the
 * highlight to move.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale

// Confirms the picked time as "HH:mm" and closes the dialog.
@Composable
private fun PeyvTimeFieldOkButton(
    onPick: (String) -> Unit,
    hourState: MutableIntState,
    minuteState: MutableIntState,
    dialogVisible: MutableState<Boolean>
) {
    // Locale.US keeps the digits ASCII on any device locale, so hour 7 and minute 5 give "07:05";
    // %02d sets only a minimum width, so 123 prints as "123". onPick runs before the dialog is
    // hidden.
    PeyvTertiaryButton(
        text = stringResource(R.string.ok),
        onClick = {
            onPick(String.format(Locale.US, "%02d:%02d", hourState.intValue, minuteState.intValue))
            dialogVisible.value = false
        },
        color = peyvPurple
    )
}

/**
 * Cancel only hides the dialog and leaves the hour and minute states as they are.
 */
@Composable
private fun PeyvTimeFieldCancelButton(dialogVisible: MutableState<Boolean>) {
    PeyvTertiaryButton(
        text = stringResource(R.string.cancel),
        onClick = { dialogVisible.value = false }
    )
}

// Lays the values out in rows of six cells; the last row is padded with empty cells.
@Composable
internal fun TimeGrid(values: List<Int>, selected: Int, onPick: (Int) -> Unit) {
    // 24 hours give four full rows, while 10 values give a row of six and a row of four.
    values.chunked(6).forEach { row ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Every row has six equally weighted slots, so a short last row keeps its cells in the
            // same columns as the full rows.
            for (index in 0 until 6) {
                // Slots past the end of a short row get null here.
                val value = row.getOrNull(index)
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(34.dp)
                        .padding(2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A null slot stays an empty box with no border and no tap handler.
                    if (value != null) {
                        // If selected is not in values, no cell is highlighted.
                        val isSelected = value == selected
                        val shape = RoundedCornerShape(9.dp)
                        // The clip comes before the background, so the fill follows the rounded
                        // corners.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(shape)
                                .background(if (isSelected) peyvPurple else Color.Transparent)
                                .border(peyvHairlineWidth, if (isSelected) peyvPurple else peyvBorder, shape)
                                .peyvRipple { onPick(value) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = String.format(Locale.US, "%02d", value),
                                style = peyvCaptionStyle.copy(
                                    color = if (isSelected) peyvSurface else peyvInk
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
