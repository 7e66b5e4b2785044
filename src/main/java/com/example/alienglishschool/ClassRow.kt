/*
 * Renders one school class as a tappable card with three parts: a header band coloured from the
 * class id (or its name), a body showing the class days and seat fill, and a strip of four action
 * buttons. ClassRow builds the card and hands the white pill chips to BandChip and each action
 * button to RowAction. Every tap goes to a callback from the caller, except the favourite star,
 * which calls FavouriteStore.toggle itself. The card's clickable and its animated shadow share one
 * interaction source, so the card lifts while it is pressed.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Schedule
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Compact class card with a course-coloured header band (name + teacher +
 * favourite star + time/room chips), a body with the class days and seat
 * utilisation, and a 4-action row (lessons / files / board / message).
 */
@Composable
fun ClassRow(
    schoolClass: SchoolClass,
    teacherName: String,
    enrolled: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    onMessage: () -> Unit = {},
    onFiles: () -> Unit = {},
    onLessons: () -> Unit = {},
    onBoard: () -> Unit = {},
) {
    val ctx = LocalContext.current
    // Falls back to the name when the id is empty, so a class with no id still gets a colour and
    // glyph; the favourite star below still uses the raw id.
    val identifier = schoolClass.id.ifEmpty { schoolClass.name }
    // The colour and the glyph take the same identifier, so both stay consistent for a given class
    // wherever it is drawn.
    val identity = peyvCourseColor(identifier)
    val glyph = peyvCourseIcon(identifier)
    val isFavorite = FavouriteStore.isFavourite(schoolClass.id)
    val shape = RoundedCornerShape(peyvCardRadius)

    // press-to-lift card with the course-colour header band
    val interaction = remember { MutableInteractionSource() }
    // True only while the card's clickable below reports a press, because that clickable is given
    // this same interaction source.
    val pressed by interaction.collectIsPressedAsState()
    // Animates between the rest and pressed elevations over peyvPressMillis with ease-out, and the
    // result drives the shadow on the outer Column.
    val lift by animateDpAsState(
        targetValue = if (pressed) peyvElevationPressed else peyvElevationRest,
        animationSpec = tween(peyvPressMillis, easing = FastOutSlowInEasing),
        label = "rowLift",
    )
    // seat utilisation; capacity is floored at 1 to avoid dividing by zero
    val capacity = schoolClass.capacity.coerceAtLeast(1)
    // Not clamped: 30 enrolled in a capacity of 25 gives 1.2, and a capacity of 0 shows as 1, so 3
    // enrolled gives 3.0 and the label "3 / 1".
    val fill = enrolled.toFloat() / capacity

    // Shadow comes before clip with clip = false, so the shadow falls outside the rounded shape.
    // Clip precedes background, border and clickable, so fill, hairline and ripple all follow the
    // rounded corners. The header gradient below runs from the course colour blended 14% toward
    // white at the top to the full colour at the bottom.
    Column(
        modifier
            .fillMaxWidth()
            .shadow(lift, shape, clip = false)
            .clip(shape)
            .background(peyvSurface)
            .border(peyvHairlineWidth, peyvBorder, shape)
            .clickable(interactionSource = interaction, indication = ripple(), onClick = onClick),
    ) {
        // ---- course-coloured header band ----
        Column(
            Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(lerp(identity, Color.White, 0.14f), identity),
                    ),
                )
                .padding(space12 + 2.dp),
        ) {
            // row 1: tile (course glyph) + name/teacher + favourite star
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Translucent white tile so the white glyph reads on any course colour.
                Box(
                    Modifier.size(peyvIconTileSize - space8).clip(RoundedCornerShape(peyvChipRadius))
                        .background(Color.White.copy(alpha = 0.22f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(glyph, contentDescription = null, Modifier.size(space16 + 4.dp), tint = Color.White)
                }
                Spacer(Modifier.width(space12))
                // Weight takes the width left after the tile and star, which keeps the star pinned
                // to the end and lets a long name wrap to two lines.
                Column(Modifier.weight(1f)) {
                    Text(
                        schoolClass.name,
                        style = peyvCardTitleStyle.copy(color = Color.White),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // No teacher line is drawn for an empty name, so the band gets shorter instead
                    // of keeping a blank row.
                    if (teacherName.isNotEmpty()) {
                        Text(
                            teacherName,
                            style = peyvCaptionStyle.copy(color = Color.White.copy(alpha = 0.85f)),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Has its own ripple click that toggles the favourite for schoolClass.id using the
                // context. A stronger background alpha (0.28 against 0.14) marks a favourite.
                Box(
                    Modifier.size(peyvMinTouch - space8).clip(CircleShape)
                        .background(Color.White.copy(alpha = if (isFavorite) 0.28f else 0.14f))
                        .peyvRipple(onClick = { FavouriteStore.toggle(ctx, schoolClass.id) }),
                    contentAlignment = Alignment.Center,
                ) {
                    // The content description names the action a tap would take (remove or add),
                    // not the current state.
                    Icon(
                        if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                        contentDescription = stringResource(
                            if (isFavorite) R.string.favourite_remove else R.string.favourite_add,
                        ),
                        Modifier.size(space16 + 4.dp),
                        tint = Color.White.copy(alpha = if (isFavorite) 1f else 0.75f),
                    )
                }
            }
            Spacer(Modifier.height(space12))
            // row 2: time + room chips on the band
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Forced to left-to-right so "start - end" keeps its order in right-to-left
                // locales; room text follows the ambient direction.
                BandChip(
                    icon = Icons.Outlined.Schedule,
                    text = "${schoolClass.startTime} - ${schoolClass.endTime}",
                    ltr = true,
                )
                // The room chip and the spacer before it appear only when a room is set, so no gap
                // is left behind.
                if (schoolClass.room.isNotEmpty()) {
                    Spacer(Modifier.width(space8))
                    BandChip(icon = Icons.Outlined.Place, text = schoolClass.room, ltr = false)
                }
            }
        }

        // ---- body: days + seats-fill bar ----
        Column(Modifier.padding(space16)) {
            // Each day goes through dayLabel and is joined with peyvComma plus a space; with no
            // days, both the text and its spacer are skipped.
            if (schoolClass.days.isNotEmpty()) {
                Text(
                    text = schoolClass.days
                        .map { dayLabel(it) }
                        .joinToString(peyvComma() + " "),
                    maxLines = 2,
                    style = peyvBodyMutedStyle.copy(fontSize = 13.sp, lineHeight = 20.sp),
                )
                Spacer(Modifier.height(space12))
            }
            // cap readout: group glyph + "x / y" + a thin seats-fill bar
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.Groups,
                    contentDescription = null,
                    Modifier.size(space16),
                    tint = peyvInkFaint,
                )
                Spacer(Modifier.width(space4 + 2.dp))
                // Forced left-to-right so "enrolled / capacity" reads in that order even in
                // right-to-left layouts.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        "$enrolled / $capacity",
                        style = peyvMicroStyle.copy(color = identity),
                    )
                }
                Spacer(Modifier.width(space12))
                // Takes the rest of the row's width and receives the unclamped fill ratio computed
                // above.
                PeyvProgressBar(fill, Modifier.weight(1f), color = identity, height = 5.dp)
            }
        }
        // ---- 4-action strip under a hairline ----
        PeyvHairline()
        // SpaceEvenly spreads the four actions across the full card width.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = space4),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each action gets a short visible label and a longer description that is used only as
            // the icon's content description.
            RowAction(
                Icons.AutoMirrored.Outlined.MenuBook,
                stringResource(R.string.action_lessons),
                stringResource(R.string.lessons_title),
                onLessons,
            )
            RowAction(
                Icons.Outlined.FolderOpen,
                stringResource(R.string.action_files),
                stringResource(R.string.documents_title),
                onFiles,
            )
            RowAction(
                Icons.Outlined.Campaign,
                stringResource(R.string.action_board),
                stringResource(R.string.class_board),
                onBoard,
            )
            RowAction(
                Icons.Outlined.ChatBubbleOutline,
                stringResource(R.string.action_message),
                stringResource(R.string.send_message),
                onMessage,
            )
        }
    }
}

/**
 * Draws a pill chip for the header band: an icon plus single-line white text on translucent white.
 * When ltr is true, the text alone is laid out left-to-right.
 */
@Composable
private fun BandChip(icon: ImageVector, text: String, ltr: Boolean) {
    Row(
        Modifier
            .clip(RoundedCornerShape(peyvPillRadius))
            .background(Color.White.copy(alpha = 0.18f))
            .padding(horizontal = space8 + 2.dp, vertical = space4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, Modifier.size(space16 - 2.dp),
            tint = Color.White.copy(alpha = 0.85f))
        Spacer(Modifier.width(space4 + 2.dp))
        val style = peyvChipStyle.copy(color = Color.White)
        // Only the Text sits inside the provider, so the icon's place in the chip still follows
        // the surrounding layout direction.
        if (ltr) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Text(text, style = style, maxLines = 1)
            }
        } else {
            Text(text, style = style, maxLines = 1)
        }
    }
}

/**
 * Draws one icon-over-label button for the action strip, with a rounded ripple that calls onClick.
 * The description becomes the icon's content description, and the label is capped at one line.
 */
@Composable
private fun RowAction(
    icon: ImageVector,
    label: String,
    description: String,
    onClick: () -> Unit,
) {
    Column(
        Modifier.clip(RoundedCornerShape(peyvCardRadius))
            .peyvRipple(onClick = onClick)
            .padding(horizontal = space8, vertical = space4 + 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = description, Modifier.size(space16 + 4.dp), tint = peyvInkMuted)
        Spacer(Modifier.height(2.dp))
        Text(label, style = peyvMicroStyle, maxLines = 1)
    }
}
