/*
 * Two profile building blocks: Stat stacks a coloured value above a centred label, and InfoRow
 * lays out an icon beside a label with an optional value. Both can force left-to-right layout for
 * the value so it keeps its reading order in right-to-left locales. Each composable is stateless
 * and draws only what its parameters give it.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun Stat(label: String, value: String, tone: Color, modifier: Modifier = Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The value is always laid out left-to-right, even in RTL locales
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Text(value, style = peyvStatStyle.copy(color = tone, fontSize = 20.sp))
        }
        // The label wraps to at most two lines, and anything beyond that is clipped because no
        // overflow is set.
        Text(label, style = peyvMicroStyle, textAlign = TextAlign.Center, maxLines = 2)
    }
}

@Composable
internal fun InfoRow(icon: ImageVector, label: String, value: String, ltr: Boolean) {
    // The minimum height keeps the whole row at least a touch target plus extra spacing tall, even
    // when only the label shows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = peyvMinTouch + space8)
            .padding(horizontal = space16, vertical = space12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative with a null content description, so accessibility services skip
        // it.
        Icon(icon, null, tint = peyvInkFaint, modifier = Modifier.size(space24 - 2.dp))
        Spacer(Modifier.width(space16))
        // The weight lets this column take all width left after the icon and spacer.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(label, style = peyvCaptionStyle)
            // With an empty value, only the label is drawn.
            if (value.isNotEmpty()) {
                // Forced-LTR values have no line limit, while other values stop at three lines and
                // end in an ellipsis.
                if (ltr) {
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Text(value, style = peyvBodyStrongStyle)
                    }
                } else {
                    Text(
                        text = value,
                        style = peyvBodyStrongStyle,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
