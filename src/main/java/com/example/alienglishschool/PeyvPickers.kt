/*
 * Draws a labelled, tappable picker tile: a caption above a rounded, bordered row that holds a
 * decorative icon, the value or a faint placeholder, and an optional trailing slot. The tile only
 * shows text and reports taps through onClick, so the caller holds the value and passes in a new
 * one after any pick.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** A tappable field tile that shows its value, or the placeholder while the value is empty. */
@Composable
internal fun PickerField(
    label: String,
    value: String,
    placeholder: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    ltrValue: Boolean = true,
    trailing: (@Composable () -> Unit)? = null,
) {
    // One shape feeds both clip and border, so the background and ripple stay inside the same
    // rounded outline the border draws.
    val shape = RoundedCornerShape(peyvCardRadius)
    Column(modifier) {
        Text(label, style = peyvCaptionStyle)
        Spacer(Modifier.height(space4 + 2.dp))
        // Clip comes before background and the ripple so the ripple's touch feedback stays within
        // the rounded corners, and padding comes last so taps on the padded edge still count.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = peyvFieldHeight)
                .clip(shape)
                .background(peyvSurface)
                .border(peyvHairlineWidth, peyvBorder, shape)
                .peyvRipple(onClick = onClick)
                .padding(horizontal = space16),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null content description marks the icon as decorative, since the label above
            // already names the field.
            Icon(
                icon,
                null,
                tint = peyvInkFaint,
                modifier = Modifier.size(space24 - 2.dp)
            )
            Spacer(Modifier.width(space12))
            // An empty value shares the icon's faint tint so the placeholder reads as a hint,
            // while a blank value such as " " is not empty and keeps the full ink colour.
            val textStyle = peyvBodyStyle.copy(color = if (value.isEmpty()) peyvInkFaint else peyvInk)
            // For example, "" shows the placeholder, while "en" shows "en".
            val shown = value.ifEmpty { placeholder }
            // Weight makes the text box take all width the icon and trailing content leave, which
            // pushes the trailing content to the row's end.
            Box(Modifier.weight(1f)) {
                // Left-to-right values keep their direction even in a right-to-left layout.
                if (ltrValue) {
                    // Overriding the layout direction covers only this subtree, so the icon and
                    // trailing content still follow the surrounding layout.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Text(shown, style = textStyle, maxLines = 1)
                    }
                }
                else Text(shown, style = textStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The extra gap is added only with trailing content, so the text box reaches the
            // padding when there is none.
            if (trailing != null) {
                Spacer(Modifier.width(space8))
                trailing()
            }
        }
    }
}
