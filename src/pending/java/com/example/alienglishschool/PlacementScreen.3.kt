/*
 * Renders the body of the placement list: skeleton cards while loading, an empty-state message
 * when there are no rows, and otherwise a lazy list with one card per placement. The caller owns
 * the MutableState holders; PlacementContent only reads loading, rows and role, and writes to
 * scheduleDialog or markDialog when a card's button is tapped. PlacementCard picks a color and
 * status label from the placement's state, shows the trail, appointment and grade only once
 * placed, and shows schedule or mark buttons only for the admin and teacher roles.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.outlined.Stairs
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The ColumnScope receiver is what allows Modifier.weight(1f) below, so the empty state or list
 * fills the parent column's remaining height.
 */
@Composable
private fun ColumnScope.PlacementContent(
    loading: MutableState<Boolean>,
    rows: MutableState<List<PlacementRow>>,
    role: MutableState<String>,
    scheduleDialog: MutableState<Placement?>,
    markDialog: MutableState<Placement?>,
) {
    // Loading is tested first, so an empty list that has not finished loading shows skeletons
    // rather than the empty message.
    when {
        loading.value -> PeyvSkeletonCards(count = 4)
        // Staff get the generic empty text, everyone else the student one.
        rows.value.isEmpty() -> PeyvEmptyState(Icons.Outlined.Stairs,
            stringResource(if (role.value != "admin" && role.value != "teacher") R.string.placement_none_student
                           else R.string.placement_none),
            Modifier.weight(1f).fillMaxWidth())
        else -> LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(bottom = peyvListBottomSpace)) {
            // Rows are keyed by placement id so item state follows the placement when the list
            // changes; LazyColumn rejects duplicate keys, so ids must be unique. Each callback
            // captures its own row's placement and stores it in the matching dialog state.
            items(rows.value, key = { it.placement.id }) { row -> PlacementCard(row, role.value,
                onSchedule = { scheduleDialog.value = row.placement },
                onMark = { markDialog.value = row.placement }) }
        }
    }

}
@Composable
private fun PlacementCard(row: PlacementRow, role: String, onSchedule: () -> Unit,
                          onMark: () -> Unit) {
    val p = row.placement
    // Placed is tested before scheduled, so a placement for which both checks are true counts as
    // placed; any other state gets the warning color.
    val stateColor = when {
        p.isPlaced() -> peyvSuccess; p.isScheduled() -> peyvBlue; else -> peyvWarning
    }
    PeyvCard(Modifier.fillMaxWidth().padding(bottom = peyvCardGap)) {
        Column(Modifier.padding(peyvCardPadding), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Surface(Modifier.size(42.dp), shape = CircleShape, color = peyvKvanPale) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(peyvInitials(row.studentName),
                            color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Column(Modifier.weight(1f)) {
                    Text(row.studentName, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall,
                        color = peyvInk, fontWeight = FontWeight.Bold)
                    Text(row.requesterName, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                        color = peyvInkFaint, fontWeight = FontWeight.Bold)
                }
                // Uses the same order of checks as stateColor, so the pill's label always matches
                // its color.
                PeyvPill(stringResource(when {
                    p.isPlaced() -> R.string.placement_status_placed
                    p.isScheduled() -> R.string.placement_status_scheduled
                    else -> R.string.placement_status_requested }), color = stateColor)
            }
            Text(stringResource(R.string.placement_level_fmt,
                row.fromLevelName, p.proposedLevelName),
                style = MaterialTheme.typography.bodyMedium, color = peyvInkMuted)
            // The trail, appointment and grade are shown only for placed placements, not for
            // scheduled or requested ones.
            if (p.isPlaced()) {
                val trail = row.trailText()
                if (trail.isNotBlank()) Text(trail, style = MaterialTheme.typography.bodySmall,
                    color = peyvInkFaint, fontWeight = FontWeight.Bold)
                // The Row is emitted only when at least one pill will be in it, because even an
                // empty child would add another 10.dp gap from the parent Column's spacedBy.
                if (p.appointmentDate.isNotBlank() || p.grade.isNotBlank())
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (p.appointmentDate.isNotBlank())
                            // Trimming drops the joining space when one part is blank, e.g. date
                            // "Mon" with a blank time gives "Mon " and then "Mon".
                            PeyvPill("${p.appointmentDate} ${p.appointmentTime}".trim(),
                                icon = Icons.Filled.Schedule)
                        if (p.grade.isNotBlank()) PeyvPill(p.grade)
                    }
            }
            if (p.noteText.isNotBlank())
                Text(stringResource(R.string.placement_note_prefix, p.noteText),
                    style = MaterialTheme.typography.bodyMedium, color = peyvInk)
            // The exact same role strings as the empty-state check; any other role, including an
            // empty one, sees no action buttons.
            if (role == "admin" || role == "teacher") {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Scheduling is offered only while the placement is still pending.
                    if (p.isPending())
                        OutlinedButton(onSchedule,
                            shape = RoundedCornerShape(percent = 50), contentPadding =
                                PaddingValues(horizontal = 6.dp, vertical = 2.dp)) {
                            // The icon has no content description because the text beside it
                            // already labels the button.
                            Icon(Icons.Filled.Schedule, null, Modifier.size(16.dp))
                            Spacer(Modifier.width(4.dp))
                            Text(stringResource(R.string.placement_schedule))
                        }
                    // Recording a mark is offered only once the placement has been scheduled.
                    if (p.isScheduled())
                        Button(onMark, shape = RoundedCornerShape(percent = 50),
                            contentPadding =
                                PaddingValues(horizontal = 6.dp, vertical = 2.dp)) {
                            Icon(Icons.Filled.CheckCircle, null, Modifier.size(16.dp))
                            Spacer(Modifier.width(4.dp))
                            Text(stringResource(R.string.placement_record_mark))
                        }
                }
            }
        }
    }
}
