/*
 * Draws one tappable, full-width menu row made of three parts laid out left to right: a rounded
 * accent-coloured disc holding an icon, a text column with a label and an optional subtitle, and a
 * trailing chevron. The caller supplies the accent colour and the click action, and the shared
 * spacing, radius and text-style values set the look.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Used as a minimum through heightIn, so a two-line label can make the row taller than this.
 */
private val MenuRowHeight = 60.dp
/**
 * Internal rather than private, so other files can match this disc size.
 */
internal val MenuIconDisc = 42.dp
private val MenuDiscRadius = 13.dp  // squircle-ish disc

/**
 * Menu-style row: icon disc in its own accent, label + optional subtitle,
 * trailing chevron.
 */
@Composable
internal fun MenuRow(
    label: String, subtitle: String, icon: ImageVector, accent: Color,
    onClick: () -> Unit, modifier: Modifier = Modifier,
) {
    // The clip comes before the ripple, so the ripple stays inside the rounded corners. Because
    // heightIn comes before padding, the padding counts inside the minimum height.
    Row(
        modifier = modifier.fillMaxWidth()
            .clip(RoundedCornerShape(peyvCardRadius))
            .peyvRipple(onClick = onClick)
            .heightIn(min = MenuRowHeight)
            .padding(horizontal = space8, vertical = space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(MenuIconDisc).clip(RoundedCornerShape(MenuDiscRadius)).background(accent),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is six dp larger than space16 and is decorative, so it has no content
            // description.
            Icon(icon, null, Modifier.size(space16 + 6.dp), tint = peyvOnAccent)
        }
        Spacer(Modifier.width(space12))
        // The weight takes all width the disc, spacers and chevron leave, so long text ellipsizes
        // instead of pushing the chevron off the row.
        Column(Modifier.weight(1f)) {
            Text(
                label, style = peyvBodyStrongStyle.copy(fontWeight = FontWeight.SemiBold, lineHeight = 22.sp),
                textAlign = TextAlign.Start, maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // When the subtitle is empty, no second line is drawn, so the label centres alone.
            if (subtitle.isNotEmpty()) {
                Text(
                    subtitle, style = peyvCaptionStyle.copy(lineHeight = 17.sp),
                    textAlign = TextAlign.Start, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(space8))
        // The auto-mirrored arrow flips to point left in right-to-left layouts.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
            Modifier.size(space24 - 4.dp), tint = peyvInkFaint,
        )
    }
}
