/*
 * Shows a field that opens a dialog for picking an hour and a minute, and reports the choice as a
 * zero-padded "HH:mm" string. The current value is split on ":" into a starting hour and minute.
 * While the dialog is open it keeps its own working copy of both, and onValueChange is called only
 * when the confirm button is pressed.
 */
package com.example.alienglishschool

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * ساعت همیشه با فرمت 24 ساعته و LTR در دیالوگ — بدون نیاز به انتخاب AM/PM.
 */
@Composable
fun PeyvTimeField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    var showDialog by remember { mutableStateOf(false) }
    val parts = value.split(":")
    // Missing or non-numeric parts fall back to 08:00, and numbers out of range are clamped, so
    // "25:70" opens as 23:59.
    val initialHour = parts.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: 8
    val initialMinute = parts.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: 0

    PickerField(
        label = label,
        value = value,
        placeholder = "--:--",
        icon = Icons.Outlined.Schedule,
        onClick = { showDialog = true },
        modifier = modifier
    )

    if (showDialog) {
        // These states exist only while the dialog is shown, so reopening after a cancel starts
        // again from the parsed value instead of the discarded choice.
        var hour by remember { mutableIntStateOf(initialHour) }
        var minute by remember { mutableIntStateOf(initialMinute) }
        AlertDialog(
            onDismissRequest = { showDialog = false },
            modifier = peyvDialogEnter(),
            containerColor = peyvSurface,
            shape = RoundedCornerShape(peyvCardRadius + space4),
            title = {
                Text(
                    stringResource(R.string.select_time),
                    style = peyvTitleStyle,
                    color = peyvInk
                )
            },
            text = {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // Forcing left-to-right keeps the hour before the minute, and both grids laid
                    // out left to right, even when the surrounding layout is right-to-left.
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // Formatting with Locale.US gives Latin digits whatever the device locale,
                        // matching the confirmed string.
                        Text(
                            String.format(Locale.US, "%02d : %02d", hour, minute),
                            style = peyvTitleStyle.copy(color = peyvPurple),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(Modifier.height(space8))
                        Text(stringResource(R.string.time_hour), style = peyvMicroStyle)
                        Spacer(Modifier.height(space4))
                        TimeGrid(
                            (0..23).toList(),
                            hour,
                            { hour = it }
                        )
                        Spacer(Modifier.height(space8))
                        Text(stringResource(R.string.time_minute), style = peyvMicroStyle)
                        Spacer(Modifier.height(space4))
                        // The grid offers every fifth minute plus the current one, so a value of
                        // 07 lists 0, 5, 7, 10 … 55 and 7 stays selected. Once another minute is
                        // picked, 7 drops out of the list.
                        TimeGrid(
                            (0..55 step 5).toList().plus(minute).distinct().sorted(),
                            minute,
                            { minute = it }
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    onValueChange("%02d:%02d".format(Locale.US, hour, minute))
                    showDialog = false
                }, border = BorderStroke(1.dp, peyvPurple)) {
                    // Confirming turns hour 9 and minute 5 into "09:05" and closes the dialog.
                    Text(stringResource(R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    // Cancel and outside taps only close the dialog, and the field's value is left
                    // as it was.
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }
}
