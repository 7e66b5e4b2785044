/*
 * Maps attendance status strings to localized labels and theme colors, formats timestamps as clock
 * times, and provides two small Compose widgets for the student screens. The label and color
 * lookups branch on the same exact strings: "absent" and "late" are matched case-sensitively, and
 * any other value, including empty or unknown ones, falls back to the present label and green. The
 * colors and widgets read theme token getters, so they must be called during composition.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ── Shared student-portal widgets and formatters. Values come from PeyvTokens.kt.

@Composable
fun attendanceStatusLabel(status: String): String = when (status) {
    "absent" -> stringResource(R.string.attendance_absent)
    "late" -> stringResource(R.string.attendance_late)
    else -> stringResource(R.string.attendance_present)
}

/**
 * Keep these branches in step with attendanceStatusColor's label twin; for example, "Late" matches
 * neither function and shows as present in green.
 */
@Composable
fun attendanceStatusColor(status: String): Color = when (status) {
    "absent" -> statusRed
    "late" -> statusOrange
    else -> statusGreen
}

// Semantic status colors derived from the design tokens (see PeyvTokens.kt).
val statusGreen: Color @Composable get() = peyvSuccess
/**
 * These getters store nothing and return the token's current value each time they are read.
 */
val statusOrange: Color @Composable get() = peyvWarning
val statusRed: Color @Composable get() = peyvDanger

// Local 24h clock time ("HH:mm"); empty for non-positive timestamps.
fun peyvClockTime(millis: Long): String {
    // Zero or negative input counts as unset and yields a blank string instead of a formatted
    // time.
    if (millis <= 0L) return ""
    // Uses the device's default time zone; Locale.US keeps the digits ASCII under any device
    // locale, and a new formatter is built on every call.
    return SimpleDateFormat("HH:mm", Locale.US).format(Date(millis))
}

// Attendance-rate color, delegated to the design tokens.
@Composable
fun attendanceRateColor(rate: Int): Color = peyvRateColor(rate)

// Section caption with a small dot marker.
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.padding(top = 6.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clip comes before background so the fill is drawn round.
        Box(
            Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(peyvBlue)
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = text,
            color = peyvHeading,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

// Compact "value / label" stat cell.
@Composable
fun StudentStat(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // The value is forced left-to-right so figures like "12/15" keep their order in
        // right-to-left layouts, while the label below keeps the ambient direction.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Text(value, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        Text(label, color = peyvDim(0.45f), fontSize = 10.sp)
    }
}
