/*
 * Draws a course as a Compose card: a colour block header with the course name, then teacher, time
 * range, days, an occupancy bar and two round actions, plus a static skeleton with the same outer
 * shape for loading states. CourseCard derives the colour and icon from one course key and reads
 * the favourite flag from FavouriteStore during composition. A star tap writes back through
 * FavouriteStore.toggle. A single MutableInteractionSource links the card's click handling to its
 * animated elevation. CardAction is the shared circular button behind both actions.
 */
package com.example.alienglishschool

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** Course icons, picked per course through [peyvCourseIndex]. */
private val CourseIcons = listOf(
    Icons.AutoMirrored.Outlined.MenuBook,
    Icons.Outlined.Language,
    Icons.Outlined.RecordVoiceOver,
    Icons.Outlined.AutoStories,
    Icons.Outlined.Psychology,
    Icons.Outlined.Mic,
)

/**
 * Indexes the six-entry CourseIcons list, so peyvCourseIndex must return a value in 0..5 or this
 * throws IndexOutOfBoundsException.
 */
fun peyvCourseIcon(name: String): ImageVector =
    CourseIcons[peyvCourseIndex(name)]

/**
 * The course card. The header is a flat `[color]` block with a watermark icon
 * and the course name in `on-accent`. Below it: teacher, times, days,
 * occupancy over the class capacity, and the send-message / favourite-star
 * actions.
 *
 * @param enrolled current occupancy for the capacity facet.
 */
@Composable
fun CourseCard(
    schoolClass: SchoolClass,
    teacherName: String,
    enrolled: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    onMessage: () -> Unit = {},
) {
    // Read once per composition. The star icon, its accessibility label and its tint below all
    // follow this single value.
    val favourite = FavouriteStore.isFavourite(schoolClass.id)

    // Colour and icon key off the id, falling back to the name when it's empty.
    val courseKey = schoolClass.id.ifEmpty { schoolClass.name }
    // Colour and icon use the same key, so the header, the watermark and the occupancy text colour
    // all track one course identity.
    val courseColor = peyvCourseColor(courseKey)
    val courseIcon = peyvCourseIcon(courseKey)

    val shape = RoundedCornerShape(peyvCardRadius)
    // Remembered so the source survives recomposition. The same instance feeds clickable below, so
    // its press events drive `pressed` here.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Animates between rest and pressed elevation over 120 ms. It feeds the shadow modifier, so
    // the card lifts while held.
    val elevation by animateDpAsState(
        targetValue = if (pressed) peyvElevationPressed else peyvElevationRest,
        animationSpec = tween(durationMillis = 120, easing = FastOutSlowInEasing),
        label = "courseLift",
    )

    // Coerced so the division never hits zero. Capacity 0 with 3 enrolled shows "3 / 1" and a
    // fraction of 3.0. The fraction is not clamped, so 30 of 25 gives 1.2, and the bar decides how
    // to draw that.
    val capacity = schoolClass.capacity.coerceAtLeast(1)
    val occupancyFraction = enrolled.toFloat() / capacity

    // Captured here because the star's onClick lambda runs outside composition and cannot read
    // LocalContext itself.
    val context = LocalContext.current

    // Order matters. Shadow comes before clip so the shadow is not cut away. Clip comes before
    // background and border so both follow the rounded shape. Clickable comes last so its ripple
    // stays inside the clipped corners.
    Column(
        modifier = modifier
            .shadow(elevation, shape)
            .clip(shape)
            .background(peyvSurface)
            .border(peyvHairlineWidth, peyvBorder, shape)
            .clickable(
                interactionSource = interaction,
                indication = ripple(),
                onClick = onClick,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Flat-colour header carrying the course name.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(peyvCourseHeader)
                .background(courseColor),
        ) {
            // Decorative watermark: a null contentDescription keeps it out of accessibility, and
            // the 0.18 alpha keeps the name readable on top of it.
            Icon(
                imageVector = courseIcon,
                contentDescription = null,
                tint = peyvOnAccent.copy(alpha = 0.18f),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .offset(x = space8, y = space12)
                    .size(72.dp),
            )
            // The name gets up to two lines and is then ellipsised, so long titles cannot grow the
            // fixed-height header.
            Text(
                text = schoolClass.name,
                style = peyvBodyStrongStyle.copy(color = peyvOnAccent),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(space12),
            )
        }

        Column(
            modifier = Modifier.padding(space12),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An empty teacher name drops both the text and its spacer, so no blank gap is left
            // above the time range.
            if (teacherName.isNotEmpty()) {
                Text(
                    text = teacherName,
                    style = peyvCaptionStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(space4))
            }
            // Forced left-to-right so "start - end" keeps its order under right-to-left locales
            // instead of being mirrored.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Text(
                    text = "${schoolClass.startTime} - ${schoolClass.endTime}",
                    style = peyvCaptionStyle.copy(color = peyvInk),
                    maxLines = 1,
                )
            }
            // With no days, the whole block and its leading spacer are skipped. Otherwise each day
            // is mapped through dayLabel and joined with the localised peyvComma plus a space,
            // e.g. "Sat, Mon".
            if (schoolClass.days.isNotEmpty()) {
                Spacer(Modifier.height(space4))
                // Day names are joined into one ellipsised line.
                val daysLabel = schoolClass.days
                    .map { dayLabel(it) }
                    .joinToString("${peyvComma()} ")
                Text(
                    text = daysLabel,
                    style = peyvMicroStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            Spacer(Modifier.height(space12))

            // Occupancy facet.
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Also forced left-to-right so "12 / 20" reads the same in every locale. It shows
                // the coerced capacity, not the raw value.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        text = "$enrolled / $capacity",
                        style = peyvMicroStyle.copy(color = courseColor),
                    )
                }
                // The weighted spacer takes the leftover width, pushing the students label to the
                // row's end.
                Spacer(Modifier.weight(1f))
                Text(
                    text = stringResource(R.string.students_count),
                    style = peyvMicroStyle,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(space8 - 2.dp))
            // The bar shares courseColor with the count text above, so both match the header.
            PeyvProgressBar(
                progress = occupancyFraction,
                color = courseColor,
                height = 4.dp,
            )

            // A hairline with spacing on both sides separates the information area from the action
            // row.
            Spacer(Modifier.height(space8))
            PeyvHairline()
            Spacer(Modifier.height(space4))

            // Actions: send message + favourite star.
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Calls the caller's onMessage without changing anything itself.
                CardAction(
                    icon = Icons.Outlined.ChatBubbleOutline,
                    description = stringResource(R.string.send_message),
                    tint = peyvInkMuted,
                    onClick = onMessage,
                )
                Spacer(Modifier.weight(1f))
                // One flag drives three things: the filled or outlined star, the add or remove
                // label, and the warning or faint tint.
                val starIcon = if (favourite) Icons.Filled.Star
                else Icons.Outlined.StarBorder
                // The toggle is keyed by the raw schoolClass.id, not by courseKey, so it has no
                // name fallback.
                CardAction(
                    icon = starIcon,
                    description = stringResource(
                        if (favourite) R.string.favourite_remove else R.string.favourite_add,
                    ),
                    tint = if (favourite) peyvWarning else peyvInkFaint,
                    onClick = { FavouriteStore.toggle(context, schoolClass.id) },
                )
            }
        }
    }
}

/**
 * A 36dp circular icon-button card action. The ripple is clipped to the circle.
 */
@Composable
private fun CardAction(
    icon: ImageVector,
    description: String,
    tint: Color,
    onClick: () -> Unit,
) {
    // A fixed 36dp circle gives both actions the same hit area. The icon is centred and sized
    // space16 + 4.dp, so it sits inside the circle with a margin.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .peyvRipple(bounded = false, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            tint = tint,
            modifier = Modifier.size(space16 + 4.dp),
        )
    }
}

/** Skeleton placeholder for a [CourseCard]. */
@Composable
fun CourseCardSkeleton(modifier: Modifier = Modifier) {
    // Matches the card's radius, surface, border and header height, but has no shadow and no click
    // handling.
    val shape = RoundedCornerShape(peyvCardRadius)
    Column(
        modifier = modifier
            .clip(shape)
            .background(peyvSurface)
            .border(peyvHairlineWidth, peyvBorder, shape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Square corners suffice here because the outer clip already rounds the top of this header
        // block.
        PeyvSkeleton(
            modifier = Modifier
                .fillMaxWidth()
                .height(peyvCourseHeader),
            shape = RoundedCornerShape(0.dp),
        )
        Column(
            modifier = Modifier.padding(space12),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Three grey bars at 70%, 50% and full width stand in for the name, the caption and
            // the occupancy bar.
            PeyvSkeleton(
                modifier = Modifier
                    .fillMaxWidth(0.7f)
                    .height(12.dp),
            )
            Spacer(Modifier.height(space8))
            PeyvSkeleton(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .height(10.dp),
            )
            Spacer(Modifier.height(space12))
            PeyvSkeleton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp),
            )
        }
    }
}
