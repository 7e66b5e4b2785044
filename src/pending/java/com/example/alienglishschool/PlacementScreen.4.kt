package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatterBuilder
import java.util.Locale

// Left out of the build: the private PlacementRow duplicate (PlacementRow.kt is the one built) and the
// helpers of another placement design (end times, session lengths, result sections, level colours).
private data class PlacementRow(
    val placement: Placement,
    val labels: Map<String, String>,
    val levelLabel: String
)

/** LTR-safe start–end time span for a session, by scheduled duration.
 *  Empty when no time is set. */
fun placementTimeRange(p: Placement): String = when {
    p.scheduledTime.isEmpty() -> ""
    // An explicit end time wins over one computed from the session duration.
    p.scheduledEndTime.isNotEmpty() -> "${p.scheduledTime}–${p.scheduledEndTime}"
    p.sessionDuration > 0 -> {
        val start = p.scheduledTime.split(":")
        // Missing or non-numeric hour or minute parts count as 0. For example, "09:40" plus a
        // 50-minute session gives 630 minutes, shown as "09:40–10:30".
        val startMins = (start.getOrNull(0)?.toIntOrNull() ?: 0) * 60 + (start.getOrNull(1)?.toIntOrNull() ?: 0)
        val mins = (startMins + p.sessionDuration).coerceAtLeast(0)
        // Wraps past midnight: "23:30" plus 50 gives 1460 minutes, shown as "00:20".
        val hh = "%02d".format(Locale.ENGLISH, (mins / 60) % 24)
        val mm = "%02d".format(Locale.ENGLISH, mins % 60)
        "${p.scheduledTime}–$hh:$mm"
    }
    else -> p.scheduledTime
}

@Composable
private fun placementStatusLabel(status: String): String = when (status) {
    "scheduled" -> stringResource(R.string.placement_status_scheduled)
    "completed" -> stringResource(R.string.placement_status_completed)
    "cancelled" -> stringResource(R.string.placement_status_cancelled)
    "no_show" -> stringResource(R.string.placement_status_no_show)
    else -> stringResource(R.string.placement_status_requested)
}

// ── Admin: schedule / reschedule ─────────────────────────────────────────────

private val availTimeFormat = DateTimeFormatterBuilder()
    .appendPattern("HH:mm")
    .toFormatter(Locale.ENGLISH)

// Placement session length in minutes.
private const val PLACEMENT_DURATION_MINUTES = 50

// Local-wall-clock "HH:mm" for an ISO-8601 datetime. Converts the instant to the
// device timezone; empty when the input doesn't parse.
private fun localClockTime(iso: String): String = try {
    // Needs an explicit offset in the string; any parse failure is caught and yields "".
    OffsetDateTime.parse(iso)
        .atZoneSameInstant(ZoneId.systemDefault())
        .toLocalTime()
        .format(availTimeFormat)
} catch (_: Exception) { "" }

// Snap an "HH:mm" string to `step`-minute granularity ("12:47" → "12:45"). Falls
// back to the input when it doesn't parse as a clock time.
private fun snapToStep(hhmm: String, step: Int): String {
    val parts = hhmm.split(":")
    // Anything that does not split into numeric hour and minute is returned unchanged.
    val h = parts.getOrNull(0)?.toIntOrNull() ?: return hhmm
    val min = parts.getOrNull(1)?.toIntOrNull() ?: return hhmm
    // Floors rather than rounds, so the hour never changes. For example, "12:47" with a step of 15
    // gives "12:45". A step of 0 throws ArithmeticException.
    val snapped = min - min % step
    return "%02d:%02d".format(Locale.ENGLISH, h, snapped)
}

private const val PPEM_BASELINE_WIDTH = 360f
const val GRID_STEP_MINUTES = 30

/**
 * Index 0 is Sunday. Values outside 0..6 give "?".
 */
fun dayOfWeekLabel(day: Int): String = when (day) {
    0 -> "Sunday"
    1 -> "Monday"
    2 -> "Tuesday"
    3 -> "Wednesday"
    4 -> "Thursday"
    5 -> "Friday"
    6 -> "Saturday"
    else -> "?"
}

/** Human label for a backend result-section key (camelCase). */
fun resultSectionName(key: String): String = when (key) {
    "readingVocab" -> "Reading & Vocab"
    "grammar" -> "Grammar"
    "listening" -> "Listening"
    "speaking" -> "Speaking"
    "writing" -> "Writing"
    else -> key
}

/** One labelled result row for the detail sheet. */
@Composable
fun ResultRow(label: String, value: String) {
    Row(Modifier.padding(vertical = space4), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, color = peyvInkFaint, fontSize = 12.sp)
            Text(value, color = peyvInk, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** One section mark row with a visual score bar for the detail sheet. */
@Composable
fun ResultSectionRow(name: String, s: ResultSection) {
    val r = s.raw; val t = s.total
    // A zero total gives an empty bar. Otherwise the fill is clamped to 0..1. For example, 12 of
    // 16 fills 0.75 of the width.
    val frac = if (t > 0) (r / t).toFloat().coerceIn(0f, 1f) else 0f
    Column(Modifier.padding(vertical = space4)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(name, color = peyvInk, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            Text("${peyvNumerals(r)}/${peyvNumerals(t)}", color = peyvInk, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(3.dp))
        Box(Modifier.fillMaxWidth().height(4.dp).background(peyvTrack, RoundedCornerShape(2.dp))) {
            Box(Modifier.fillMaxWidth(frac).fillMaxHeight().background(peyvWarning, RoundedCornerShape(2.dp)))
        }
    }
}

@Composable
fun levelColor(level: String): Color = when (level.uppercase()) {
    "A0" -> peyvDanger
    "A1" -> peyvWarning
    "A2" -> peyvPurpleDeep
    "B1" -> peyvSuccess
    "B2" -> peyvBlue
    else -> peyvBlue
}

/** Percent-encode a query value. */
fun enc(s: String): String = java.net.URLEncoder.encode(s, "UTF-8")

// ── Result helpers (admin record / student view) ─────────────────────────────

/** True when the personal-best copy applies for this session. */
fun personalBestAiCopy(p: Placement, personalBestResult: PlacementResult?): Boolean {
    // Applies only to free sessions that already have a placement result.
    if (!p.isFreeSession || !p.isPlaced) return false
    val best = personalBestResult ?: return false
    // Level match ignores case. A null placement level never matches, and a zero overall score
    // does not count as a personal best.
    return best.level.uppercase() == p.level?.uppercase() && best.overall > 0
}
