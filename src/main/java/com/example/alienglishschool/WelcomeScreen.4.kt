/*
 * Shows a creator profile dialog: a card of capped width with a dark gradient header dotted with
 * small circles, a round mascot avatar over the header's lower edge, then the creator's name, role
 * chip, description and two equal buttons. CreatorDialog keeps no state of its own. It sends every
 * dismissal (the close button, back press or a tap outside) to onDismiss, and the two buttons to
 * onLanguageClick and onMailClick. The header dots are placed by a fixed formula, so they land in
 * the same spots on every redraw and at every size.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** Draw a delicate dotted backdrop behind the dialog header. */
private fun DrawScope.drawCreatorBackdrop() {
    // Each dot's position is a fraction of the header size, taken from index*37 and index*53
    // modulo 100; for example, index 3 gives x = 111 % 100 = 11, so 0.11 of the width, and y = 159
    // % 100 = 59, so 0.59 of the height, while index 0 sits at the top-left corner. Because 37 and
    // 53 share no factor with 100, the 14 indices give 14 different x and 14 different y
    // fractions.
    repeat(14) { index ->
        drawCircle(
            color = Color.White.copy(alpha = 0.14f),
            radius = 1.7.dp.toPx(),
            center = Offset(
                x = size.width * ((index * 37) % 100) / 100f,
                y = size.height * ((index * 53) % 100) / 100f
            )
        )
    }
}

/**
 * The caller owns whether the dialog is visible; this composable only reports dismissal through
 * onDismiss and does not hide itself.
 */
@Composable
internal fun CreatorDialog(
    onDismiss: () -> Unit,
    onLanguageClick: () -> Unit,
    onMailClick: () -> Unit
) {
    val shape = AppShapes.bubble
    val close = stringResource(R.string.nav_close)
    // With usePlatformDefaultWidth turned off, the platform's default dialog width no longer
    // applies, so the card's widthIn(max = 320.dp) and fillMaxWidth decide its width: full width
    // on narrow screens, 320dp at most on wider ones.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        // The clip comes before the background so the surface colour and the header gradient are
        // cut to the bubble shape; the border then draws the same shape's outline on top.
        Box(
            modifier = peyvDialogEnter()
                .widthIn(max = 320.dp)
                .fillMaxWidth()
                .clip(shape)
                .background(peyvSurface)
                .border(1.dp, peyvBorder, shape)
        ) {
            // Soft gradient header.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(92.dp)
                    .background(
                        Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF253745),
                                Color(0xFF11212D),
                                Color(0xFF06141B)
                            )
                        )
                    )
                    .drawBehind { drawCreatorBackdrop() }
            ) {
                // Close button.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                        .size(30.dp)
                        .clip(CircleShape)
                        .background(Color(0x6606141B))
                        .border(1.dp, Color(0x33FFFFFF), CircleShape)
                        .clickable { onDismiss() }
                        .semantics {
                            // The Box carries the spoken label and button role, and the Icon below
                            // has a null description, so a screen reader announces the control
                            // once and not twice.
                            contentDescription = close
                            role = Role.Button
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = Color.White
                    )
                }
            }

            // Avatar overlapping the header edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 22.dp, top = 53.dp, end = 22.dp, bottom = 22.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The Column's top padding of 53dp puts this 88dp avatar from 53dp to 141dp, so it
                // overlaps the 92dp header by 39dp; it draws above the header because the Column
                // comes after the header in the outer Box. Clipping, filling with the surface
                // colour, padding 5dp and clipping again leaves a 5dp ring of surface colour
                // around a 78dp gradient disc.
                Box(
                    modifier = Modifier
                        .size(88.dp)
                        .clip(CircleShape)
                        .background(peyvSurface)
                        .padding(5.dp)
                        .clip(CircleShape)
                        .background(
                            if (peyvIsDark) {
                                Brush.linearGradient(
                                    colors = listOf(Color(0xFFCCD0CF), Color(0xFF9BA8AB))
                                )
                            } else {
                                Brush.linearGradient(
                                    colors = listOf(Color(0xFF4A5C6A), Color(0xFF11212D))
                                )
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The mascot is forced to left-to-right layout, so it is drawn the same way
                    // when the app runs in a right-to-left language.
                    CompositionLocalProvider(
                        LocalLayoutDirection provides LayoutDirection.Ltr
                    ) {
                        // The same colour set goes to both colors and the premium3d style, so the
                        // mascot's fill and its 3D shading match the current theme.
                        val mascotColors = if (peyvIsDark) MascotColors.Dark else MascotColors.Light
                        AlienMascot(
                            modifier = Modifier.size(66.dp),
                            expression = AlienExpression.Smile,
                            colors = mascotColors,
                            style = AlienStyle.premium3d(mascotColors)
                        )
                    }
                }

                Spacer(Modifier.height(space8))
                Text(
                    text = stringResource(R.string.creator_name),
                    color = peyvHeading,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(4.dp))
                // RoundedCornerShape(50) means 50 percent corners, which makes a pill. The padding
                // comes after the clip and background, so it adds space inside the chip.
                Text(
                    text = stringResource(R.string.creator_role),
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(peyvSurfaceMuted)
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                    color = if (peyvIsDark) Color(0xFFCCD0CF) else Color(0xFF253745),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(space12))
                Text(
                    text = stringResource(R.string.creator_about),
                    color = peyvInkMuted,
                    fontSize = 13.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )

                Spacer(Modifier.height(18.dp))
                // Each button has weight 1f, so the two share the row equally after the space8
                // gap. Top alignment keeps their tops level if one label wraps to more lines than
                // the other.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(space8),
                    verticalAlignment = Alignment.Top
                ) {
                    CreatorButton(
                        icon = Icons.Outlined.Language,
                        label = stringResource(R.string.creator_web),
                        primary = true,
                        modifier = Modifier.weight(1f),
                        onClick = { onLanguageClick() }
                    )
                    CreatorButton(
                        icon = Icons.Outlined.MailOutline,
                        label = stringResource(R.string.creator_mail),
                        primary = false,
                        modifier = Modifier.weight(1f),
                        onClick = { onMailClick() }
                    )
                }
            }
        }
    }
}
