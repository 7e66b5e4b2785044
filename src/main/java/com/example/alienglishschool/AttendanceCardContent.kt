/*
 * Renders one attendance entry as a Compose card from a row, a status colour and a status label
 * supplied at construction. Calling the instance lays out a header row: a coloured dot, a text
 * column with the date and a class-details line, and a tinted status badge. A second row of chips
 * follows, but only when a check-in or check-out time is present. The single status colour drives
 * the dot, the badge tint and the badge text, so all three always match. Formatting of dates,
 * numerals and clock times goes through the peyv helpers.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card body for a single attendance row: date, class details, status badge and check-in/out times.
internal class AttendanceCardContent(
    private val row: AttendanceRow,
    private val statusColor: Color,
    private val status: String
) {

    /**
     * Operator invoke lets callers render the card by calling the instance like a function; the
     * output depends only on the three constructor values.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                // Header: status dot + date/class block + status badge
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // The 8dp dot plus the 12dp spacer after it add up to the 20dp indent used for
                    // the check-time row below.
                    Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(statusColor))
                    Spacer(modifier = Modifier.width(12.dp))
                    // A weight of 1f gives this column all width left over by the dot and badge,
                    // which pushes the badge to the row's right edge.
                    Column(modifier = Modifier.weight(1.0f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
                        Text(
                            text = peyvDisplayDate(row.record.date),
                            color = peyvHeading,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        val days = row.schoolClass?.days?.map { day -> dayLabel(day) }?.joinToString(separator = peyvComma() + " ") ?: ""
                        val schoolClass = row.schoolClass
                        val time = if (schoolClass == null || schoolClass.startTime.isBlank() || schoolClass.endTime.isBlank()) "" else peyvNumerals(schoolClass.startTime + " - " + schoolClass.endTime)
                        val details = listOf(row.className, days, time).filter { part -> part.length > 0 }.joinToString(separator = " \u00b7 ")
                        if (details.length > 0) {
                            // The details line joins only the non-empty parts with a middle dot.
                            // Time is empty when the class is null or either bound is blank. For
                            // example, class name "B1", no days and times 16:00 and 17:30 give "B1
                            // · 16:00 - 17:30", after peyvNumerals. When all three parts are
                            // empty, the line is omitted entirely.
                            Text(text = details, color = peyvDim(0.45f), fontSize = 11.sp)
                        }
                    })
                    // The badge fills with the status colour at 12% alpha, while its text uses the
                    // full colour.
                    Surface(shape = RoundedCornerShape(peyvRadiusSmall), color = statusColor.copy(alpha = 0.12f), content = {
                        StatusBadgeContent(statusText = status, accent = statusColor, modifier = Modifier)
                    })
                }
                val checkInTime = peyvClockTime(row.record.checkInAt)
                val checkOutTime = peyvClockTime(row.record.checkOutAt)
                // Check times
                if (checkInTime.length > 0 || checkOutTime.length > 0) {
                    // The gap and the chip row appear only when at least one time string is
                    // non-empty.
                    Spacer(modifier = Modifier.height(10.dp))
                    // A 20dp start padding aligns the chips with the date text, matching the 8dp
                    // dot plus 12dp spacer above.
                    Row(modifier = Modifier.padding(start = 20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, content = {
                        if (checkInTime.length > 0) {
                            PeyvChip(
                                text = stringResource(R.string.checked_in_at, peyvNumerals(checkInTime)),
                                color = statusGreen
                            )
                            // The spacer sits inside the check-in branch, so a lone check-out chip
                            // starts without a leading gap.
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        if (checkOutTime.length > 0) {
                            PeyvChip(
                                text = stringResource(R.string.checked_out_at, peyvNumerals(checkOutTime)),
                                color = peyvBlue
                            )
                        }
                    })
                }
            }
        )
    }
}

// Status word inside the tinted badge.
@Composable
private fun StatusBadgeContent(statusText: String, accent: Color, modifier: Modifier) {
    // The internal padding is appended after the caller's modifier, so the caller's modifiers
    // apply outside it.
    Text(statusText, color = accent, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
        modifier = modifier.padding(horizontal = 8.dp, vertical = 3.dp))
}
