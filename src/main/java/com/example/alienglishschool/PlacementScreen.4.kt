/*
 * Renders one placement as a card. The header shows the student's name, or a fixed "mine" label
 * when the viewer's role is "student", with a status line coloured by status and an optional level
 * chip at the end. Below it come the schedule, assessor, score and note, each shown only when its
 * value is present. Action buttons appear only for the "admin" and "teacher" roles and simply call
 * the two callbacks.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp

@Composable
internal fun PlacementCard(row: PlacementRow, role: String, onSchedule: () -> Unit, onRecord: () -> Unit) {
    // The placement carries every field shown; row only adds the already resolved level label.
    val p = row.placement
    /**
     * Unknown statuses use the requested colour. Their label falls back to "requested".
     */
    val statusColor = when (p.status) {
        "placed" -> peyvSuccess
        "scheduled" -> peyvWarning
        else -> peyvBlue
    }
    PeyvCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives this column all spare width, which pushes the level chip to the end
            // of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    if (role == "student") stringResource(R.string.placement_mine) else p.studentName,
                    color = peyvInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(space4))
                Text(placementStatusLabel(p.status), color = statusColor, fontSize = 12.sp)
            }
            // Level chip, shown only once the placement has a result.
            if (p.isPlaced && row.levelLabel.isNotEmpty()) {
                PeyvChip(row.levelLabel, color = peyvSuccess)
            }
        }
        // The assessor line sits inside this block, so a teacher name is hidden whenever no date
        // is set.
        if (p.scheduledDate.isNotEmpty()) {
            Spacer(Modifier.height(space12))
            Row(verticalAlignment = Alignment.CenterVertically) {
                val date = peyvDisplayDate(p.scheduledDate)
                Text(date, color = peyvInkMuted, fontSize = 13.sp)
                if (p.scheduledTime.isNotEmpty()) {
                    Spacer(Modifier.width(space8))
                    // Only the clock time is forced left-to-right, so "HH:mm" keeps its digit
                    // order in a right-to-left layout, while the date follows the surrounding
                    // direction.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Text(p.scheduledTime, color = peyvInkMuted, fontSize = 13.sp)
                    }
                }
            }
            if (p.teacherName.isNotEmpty()) {
                Text(stringResource(R.string.placement_assessor, p.teacherName),
                    color = peyvInkFaint, fontSize = 12.sp)
            }
        }
        // A score of 0 or less hides this line even for a placed result.
        if (p.isPlaced && p.score > 0) {
            Spacer(Modifier.height(space8))
            Text(stringResource(R.string.placement_score, peyvNumerals(p.score)),
                color = peyvInkMuted, fontSize = 13.sp)
        }
        if (p.note.isNotEmpty()) {
            Spacer(Modifier.height(space4))
            Text(p.note, color = peyvInkFaint, fontSize = 12.sp)
        }
        // Roles are matched as exact strings; any other value, "student" included, gets no
        // buttons.
        val isAdmin = role == "admin"
        val isTeacher = role == "teacher"
        if (isAdmin || isTeacher) {
            Spacer(Modifier.height(space12))
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (isAdmin) {
                    // Both labels call onSchedule; only the wording changes once a session is
                    // scheduled or placed.
                    PeyvSecondaryButton(
                        stringResource(
                            if (p.isScheduled || p.isPlaced) R.string.placement_reschedule
                            else R.string.placement_schedule
                        ),
                        onSchedule
                    )
                    Spacer(Modifier.width(space8))
                }
                PeyvPrimaryButton(
                    stringResource(
                        when {
                            // A teacher always sees the mark label. An admin sees change-result
                            // for a placed placement and record-result otherwise, so an admin
                            // viewing "scheduled" gets record-result.
                            !isAdmin -> R.string.placement_record_mark
                            p.isPlaced -> R.string.placement_change_result
                            else -> R.string.placement_record_result
                        }
                    ),
                    onRecord)
            }
        }
    }
}
