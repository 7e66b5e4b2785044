/*
 * Lays out the body of a class card from a SchoolClass inside a padded column. A header row puts
 * the name first, with a tinted badge drawn by ClassTitleContent at its end. A second row shows
 * the level and, when there is one, the room badge, and a last line lists the meeting days. The
 * counts state is not read here and goes only to ClassTitleContent.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of a class card: name with badge, level and room, then the meeting days.
@Composable
internal fun ColumnScope.ClassCardContent(
    schoolClass: SchoolClass,
    counts: MutableState<Map<String, Int>>
) {
    // --- Body ---
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        // Class name
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the name take all the width left after the badge is measured, so the
            // badge stays at the row's end.
            Text(
                text = schoolClass.name,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                color = peyvHeading,
                modifier = Modifier.weight(1f)
            )
            Surface(
                shape = RoundedCornerShape(peyvRadiusSmall),
                color = peyvBlue.copy(alpha = 0.18f)
            ) { ClassTitleContent(schoolClass, counts) }
        }

        Spacer(Modifier.height(10.dp))

        // Level + room row
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Level, always laid out left to right
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Only the level is forced left to right; the room badge keeps the surrounding
                // layout direction.
                ClassLevelContent(schoolClass)
            }

            // This gap stays even when the room badge is skipped, leaving 8 dp after the level.
            Spacer(Modifier.width(8.dp))

            // Room
            if (schoolClass.room.isNotEmpty()) {
                Surface(
                    shape = RoundedCornerShape(peyvRadiusSmall),
                    color = peyvBlue.copy(alpha = 0.15f)
                ) {
                    ClassRoomContent(schoolClass)
                }
            }
        }

        // Days row
        if (schoolClass.days.isNotEmpty()) {
            // The spacer sits inside the check, so a class with no days gets no trailing gap.
            Spacer(Modifier.height(8.dp))
            // For two days a and b, the text is dayLabel(a), then peyvComma() and a space, then
            // dayLabel(b).
            Text(
                text = schoolClass.days.map { dayLabel(it) }
                    .joinToString(separator = peyvComma() + " "),
                fontSize = 12.sp,
                color = peyvDim(alpha = 0.5f)
            )
        }
    }
}
