/*
 * Draws the header panel at the top of a navigation menu: a purple gradient block with rounded
 * lower corners, two faint decorative circles, a close button and a tappable profile row with
 * avatar, name and role chip. MenuCrest keeps no state of its own; it shows the values passed in
 * and reports taps through its two callbacks. Tapping the close circle runs onDismiss, and tapping
 * anywhere on the profile row runs onProfile. Sizes specific to the panel come from the private
 * constants at the end, while colours, margins and text styles come from shared values such as
 * peyvPurple and space8.
 */
package com.example.alienglishschool

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The avatar shows photo when it is non-null and otherwise the first character of name. An empty
 * name leaves the circle blank, because take(1) on an empty string returns an empty string.
 */
@Composable
internal fun MenuCrest(
    name: String,
    role: String,
    photo: ImageBitmap?,
    onProfile: () -> Unit,
    onDismiss: () -> Unit,
) {
    val purple = peyvPurple
    // Only the bottom corners are rounded, so the panel sits flush against the top of the screen
    // and curves where it meets the menu below.
    val crestShape = RoundedCornerShape(
        topStart = 0.dp,
        topEnd = 0.dp,
        bottomStart = CrestCorner,
        bottomEnd = CrestCorner,
    )

    // The clip comes before the background, so both the gradient and the child circles are cut to
    // crestShape. The gradient runs from purple mixed 10% toward white at the top, through the
    // base purple, to purple mixed 16% toward black at the bottom.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(crestShape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        lerp(purple, Color.White, 0.10f),
                        purple,
                        lerp(purple, Color.Black, 0.16f),
                    ),
                ),
            ),
    ) {
        // Soft light circles in the top-right and bottom-right corners, clipped by the crest.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = CrestDiscOffset, y = -CrestDiscOffset)
                .size(CrestDiscLarge)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.10f)),
        )
        // The offset pushes this 96 dp circle 30 dp left and 30 dp down from the bottom-right
        // corner. The part below the panel edge is clipped away.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = -CrestDiscInset, y = CrestDiscInset)
                .size(CrestDiscSmall)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.07f)),
        )
        // This column gets statusBarsPadding but the outer Box does not. The gradient therefore
        // fills the area behind the status bar while the text and buttons start below it.
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .peyvPageWidth()
                .align(Alignment.TopCenter)
                .padding(start = peyvScreenMargin, end = peyvScreenMargin, top = space8, bottom = space24),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Clipping to CircleShape before peyvRipple keeps the touch feedback inside the round
            // 40 dp button.
            Box(
                modifier = Modifier
                    .align(Alignment.End)
                    .size(CrestCloseSize)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.16f))
                    .peyvRipple(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is drawn two dp smaller than space24. Its string resource serves as the
                // accessibility label for the close action.
                Icon(
                    Icons.Default.Close,
                    stringResource(R.string.nav_close),
                    modifier = Modifier.size(space24 - 2.dp),
                    tint = Color.White,
                )
            }
            Spacer(Modifier.height(space8))

            // The clip comes before peyvRipple, so the ripple follows the card radius. The
            // vertical padding comes after the ripple, so the padded area is part of the tap
            // target.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(peyvCardRadius))
                    .peyvRipple(onClick = onProfile)
                    .padding(vertical = space4),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar photo is inset by 2 dp so it does not cover the 2 dp white border
                // ring.
                Box(
                    modifier = Modifier
                        .size(CrestAvatar)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.18f))
                        .border(2.dp, Color.White.copy(alpha = 0.85f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    if (photo != null) {
                        Image(
                            bitmap = photo,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize().padding(2.dp).clip(CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        Text(
                            name.take(1),
                            style = peyvTitleStyle.copy(color = Color.White, fontSize = 28.sp),
                        )
                    }
                }
                Spacer(Modifier.width(space16))
                // With weight(1f) this column takes only the width left after the avatar and
                // spacer. A long name is then cut with an ellipsis rather than pushing past the
                // row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        name,
                        style = peyvTitleStyle.copy(
                            color = Color.White,
                            fontSize = 22.sp,
                            lineHeight = 30.sp,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(Modifier.height(space4 + 2.dp))
                    // The background is applied before the padding, so the translucent pill colour
                    // also covers the space around the role text.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(peyvPillRadius))
                            .background(Color.White.copy(alpha = 0.20f))
                            .padding(
                                horizontal = space12,
                                vertical = space4 - 1.dp,
                            ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            role,
                            style = peyvChipStyle.copy(
                                color = Color.White,
                                fontWeight = FontWeight.SemiBold,
                            ),
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

private val CrestCorner = 30.dp
private val CrestAvatar = 66.dp
private val CrestCloseSize = 40.dp
private val CrestDiscLarge = 190.dp
private val CrestDiscSmall = 96.dp
/**
 * This offset moves the 190 dp circle 70 dp right and 70 dp up from the top-right corner. The part
 * that spills past the panel edges is clipped by crestShape.
 */
private val CrestDiscOffset = 70.dp
private val CrestDiscInset = 30.dp
