/*
 * Provides two drawing helpers: a function that paints a regular grid of small translucent circles
 * across a DrawScope, and a composable rounded button. The button picks its fill and content
 * colours from the primary flag and peyvIsDark, then lays out an icon and a single-line label
 * centred in a row.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Draws a grid of faint dots behind the creator dialog.
private fun drawDotPattern(scope: DrawScope) {
    // Both sizes are converted from dp using the scope's density, so the grid keeps the same
    // physical look on every screen.
    val spacing = with(scope) { 14.dp.toPx() }
    val radius = with(scope) { 1.dp.toPx() }
    val color = Color(0x1FFFFFFF)

    // Starting at half the spacing insets the grid evenly; at density 2, spacing is 28px and dots
    // sit at 14, 42, 70 and so on, while below the height.
    var y = spacing / 2
    while (y < scope.size.height) {
        var x = spacing / 2
        // The strict comparison means no dot centre lands on or beyond the right edge.
        while (x < scope.size.width) {
            scope.drawCircle(
                color = color,
                radius = radius,
                center = Offset(x, y)
            )
            x += spacing
        }
        y += spacing
    }
}


@Composable
internal fun CreatorButton(
    icon: ImageVector,
    label: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(12.dp)

    // Three cases: a primary button with peyvIsDark gets a light fill, a primary button without it
    // gets a dark fill, and any non-primary button uses peyvSurface.
    val bgColor = if (primary && peyvIsDark) {
        Color(0xFFCCD0CF)
    } else if (primary) {
        Color(0xFF11212D)
    } else {
        peyvSurface
    }
    // Text and icon colours are paired with the fill chosen above so the content contrasts with
    // its background.
    val txtColor = if (primary && peyvIsDark) {
        Color(0xFF06141B)
    } else if (primary) {
        Color.White
    } else {
        peyvHeading
    }

    // Clipping comes before background and border so the fill follows the rounded corners.
    val mod = modifier
        .height(42.dp)
        .clip(shape)
        .background(bgColor)
        // Primary buttons use their fill as the border colour
        .border(1.dp, if (primary) bgColor else peyvBorder, shape)
        .peyvRipple { onClick() }
        .semantics { contentDescription = label }

    Row(
        modifier = mod,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = txtColor,
            modifier = Modifier.size(17.dp)
        )
        Spacer(Modifier.width(7.dp))
        Text(
            text = label,
            color = txtColor,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
