/*
 * Draws one placement as a card with a text column on the left and a status pill on the right. The
 * name and level are always shown. Any status other than "requested" adds the date and time, and
 * "placed" also adds the teacher name when one is given. The pill's text comes from
 * placementStatusLabel, and its color comes from the same status checks used for the text column.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Left out of the build: a PlacementCard of another design (PeyvCardSurface, PeyvTokens, PeyvType,
// PeyvStatusPill, englishLevel, preferredDate); PlacementScreen.4.kt holds the card that is built.
@Composable
private fun PlacementCard(
    placement: Placement,
    teacherName: String?,
) {
    // Both flags are false for "requested" and for any unrecognized status, so those cases take
    // the fallback styling below.
    val isPlaced = placement.status == "placed"
    val isScheduled = placement.status == "scheduled"

    PeyvCardSurface(backgroundColor = PeyvTokens.surface, contentPadding = 16.dp) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) gives the text column all the width the pill does not use, so long names
            // wrap instead of pushing the pill off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    placement.studentName,
                    style = PeyvType.opticalFarsi(PeyvTokens.inkPrimary, bold = true, baseSize = 15.sp),
                )
                Text(
                    placement.englishLevel,
                    style = PeyvType.opticalFarsi(PeyvTokens.inkMuted, baseSize = 13.sp),
                )
                // Because this tests for not "requested", an unknown status still shows the date
                // and time lines.
                if (placement.status != "requested") {
                    Text(
                        placement.preferredDate,
                        style = PeyvType.opticalFarsi(PeyvTokens.inkMuted, baseSize = 13.sp),
                    )
                    // Unlike its neighbours, this line is styled with a plain fontSize and color
                    // rather than PeyvType.
                    Text(
                        peyvNumerals(placement.scheduledTime),
                        fontSize = 13.sp,
                        color = peyvInkMuted,
                    )
                    // A scheduled placement never shows a teacher here, even when teacherName is
                    // given.
                    if (isPlaced && teacherName != null) {
                        Text(
                            teacherName,
                            style = PeyvType.opticalFarsi(PeyvTokens.inkSecondary, baseSize = 13.sp),
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
            }

            // For example, "scheduled" gives warningText, while "requested" or an unknown value
            // gives accent, matching the requested label chosen by placementStatusLabel.
            val chipTextColor = when {
                isPlaced -> PeyvTokens.successText
                isScheduled -> PeyvTokens.warningText
                else -> PeyvTokens.accent
            }
            // Color and label are picked by separate when blocks, so a new status needs a case in
            // both to keep them in step.
            PeyvStatusPill(
                text = placementStatusLabel(placement.status),
                textColor = chipTextColor,
                horizontalPadding = PeyvTokens.space8,
                verticalPadding = PeyvTokens.space4,
            )
        }
    }
}
