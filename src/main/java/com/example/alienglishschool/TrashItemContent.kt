/*
 * Renders one trash group as the body of a card column, with a header row and an action row below
 * it. The header shows an icon, a text summary and a chip with the days left. The caller supplies
 * the days left and the localized result messages. Purge only writes this group into the shared
 * purging state. Restore passes the shared busy and groups states to RestoreGroupAction, and the
 * button spins while busy holds this group's id.
 */
package com.example.alienglishschool

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope

// Card content for one group in the trash: summary row, days-left chip and the purge/restore actions.
@Composable
internal fun ColumnScope.TrashItemContent(
    left: Long,
    group: TrashGroup,
    isAdmin: Boolean,
    purging: MutableState<TrashGroup?>,
    busy: MutableState<String>,
    groups: MutableState<List<TrashGroup>>,
    scope: CoroutineScope,
    context: Context,
    restoredText: String,
    failedText: String,
) {
            Row(verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)).background(peyvSurfaceMuted),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.DeleteOutline, null, tint = peyvInkMuted, modifier = Modifier.size(20.dp))
                }
                Spacer(Modifier.width(space12))
                // The text column takes all width left over after the icon, so the chip stays at
                // the right edge and a long title is cut with an ellipsis.
                Column(Modifier.weight(1f)) {
                    // A blank title falls back to the table's display name, so the row never shows
                    // an empty title.
                    val title = group.title.ifBlank { trashTableName(context, group.table) }
                    Text(title, style = peyvBodyStrongStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The suffix counts only the other items in the group: a count of 4 reads as
                    // "· " plus trash_more with 3, and a count of 1 adds nothing.
                    val extra = if (group.count > 1) " · " + context.getString(R.string.trash_more, peyvNumerals(group.count - 1)) else ""
                    Text(trashTableName(context, group.table) + extra, style = peyvCaptionStyle)
                    // The deleter's name appears only for admins, and only when it is not blank.
                    val who = if (isAdmin && group.byName.isNotBlank()) " · " + context.getString(R.string.trash_by, group.byName) else ""
                    // deletedAt is read as epoch milliseconds and turned into a date in the
                    // device's zone, so the same deletion can show a different day in another
                    // zone; toString yields the ISO yyyy-MM-dd form.
                    val deletedOn = Instant.ofEpochMilli(group.deletedAt).atZone(ZoneId.systemDefault()).toLocalDate().toString()
                    Text(peyvDisplayDate(deletedOn) + who, style = peyvMicroStyle)
                }
                // The chip turns to the danger tone at 3 days or fewer: 3 is danger and 4 is
                // warning.
                PeyvChip(
                    context.getString(R.string.trash_days_left, peyvNumerals(left.toInt())),
                    color = if (left <= 3) peyvDanger else peyvWarning,
                )
            }
            Spacer(Modifier.height(space12))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only admins may delete forever. This button only stores the group in purging
                // and deletes nothing by itself.
                if (isAdmin) {
                    PeyvTertiaryButton(
                        stringResource(R.string.trash_delete_forever),
                        onClick = SetPurgingAction(group, purging),
                        color = peyvDanger,
                    )
                    Spacer(Modifier.width(space8))
                }
                // loading compares busy with this group's id, so only the card whose id is held in
                // busy shows a spinner.
                PeyvPrimaryButton(
                    stringResource(R.string.trash_restore),
                    onClick = {
                        RestoreGroupAction(group, scope, busy, context, restoredText, failedText, groups)()
                    },
                    loading = busy.value == group.id,
                )
            }
}
