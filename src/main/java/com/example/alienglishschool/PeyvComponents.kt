package com.example.alienglishschool

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.example.alienglishschool.ui.theme.AliEnglishSchoolTheme
import kotlinx.coroutines.delay

// Shared building blocks of every screen. Sizes, colours and type come from PeyvTokens.kt.

// ===============================  THEME  ===========================================
/** The app theme; the one theme lives in ui/theme (AliEnglishSchoolTheme). */
@Composable
fun PeyvTheme(content: @Composable () -> Unit) = AliEnglishSchoolTheme(content)

// ===============================  MODIFIERS  =======================================
private const val StaggerStepMillis = 40L     // delay between neighbouring items
private const val StaggerMaxSteps = 8          // later items wait no longer than this
private val StaggerRise = 16.dp                // items rise this far while fading in
private const val DialogStartScale = 0.94f
private val PageMaxWidth = 640.dp             // content column width on wide screens
private const val BannerMillis = 3500L

/** Clickable with a ripple; [bounded] false draws the ripple as an unclipped circle. */
@Composable
fun Modifier.peyvRipple(
    enabled: Boolean = true,
    bounded: Boolean = true,
    onClick: () -> Unit,
): Modifier = clickable(
    interactionSource = remember { MutableInteractionSource() },
    indication = ripple(bounded = bounded),
    enabled = enabled,
    onClick = onClick,
)

/** Vertical scrolling with its own remembered scroll state. */
@Composable
fun Modifier.peyvVerticalScroll(): Modifier = verticalScroll(rememberScrollState())

/**
 * Fades and lifts a list item in once, after a delay that grows with [index] (capped, so a
 * far-down item does not wait long). A new [key] plays the entrance again.
 */
@Composable
fun Modifier.peyvStaggerIn(index: Int, key: Any? = null): Modifier {
    val progress = remember(key) { Animatable(0f) }
    LaunchedEffect(key) {
        delay(index.coerceIn(0, StaggerMaxSteps) * StaggerStepMillis)
        progress.animateTo(1f, tween(peyvTransitionMillis, easing = FastOutSlowInEasing))
    }
    return graphicsLayer {
        alpha = progress.value
        translationY = (1f - progress.value) * StaggerRise.toPx()
    }
}

/** Entrance for dialogs: a short fade and scale-up over peyvDialogMillis. */
@Composable
fun peyvDialogEnter(): Modifier {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(peyvDialogMillis, easing = FastOutSlowInEasing))
    }
    return Modifier.graphicsLayer {
        alpha = progress.value
        val scale = DialogStartScale + (1f - DialogStartScale) * progress.value
        scaleX = scale
        scaleY = scale
    }
}

/** Limits the content column to a readable width; it fills narrower screens. */
fun Modifier.peyvPageWidth(): Modifier = widthIn(max = PageMaxWidth).fillMaxWidth()

/** Outlined text field colours: purple when focused, a faint border at rest. */
@Composable
fun peyvFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = peyvPurple,
    unfocusedBorderColor = peyvDim(0.25f),
    focusedLabelColor = peyvPurple,
)

// ===============================  SCREENS  =========================================
/** A sub-screen: back arrow and title on top, content below within the screen margins. */
@Composable
fun PeyvScreen(
    title: String,
    onBack: () -> Unit,
    background: Color = peyvBackground,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(background)
            .systemBarsPadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = peyvTopBarHeight)
                .padding(horizontal = space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    tint = peyvHeading,
                )
            }
            Spacer(Modifier.width(space4))
            Text(
                title,
                style = peyvTitleStyle.copy(color = peyvHeading),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Full width and the remaining height, so content can use weight() and fillMaxSize().
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = peyvScreenMargin),
        ) {
            content()
        }
    }
}

/** [PeyvScreen] with an extended floating action button at the bottom end. */
@Composable
fun PeyvScreenWithFab(
    title: String,
    fabIcon: ImageVector,
    fabLabel: String,
    onFab: () -> Unit,
    onBack: () -> Unit,
    fabVisible: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        PeyvScreen(title = title, onBack = onBack, content = content)
        if (fabVisible) {
            ExtendedFloatingActionButton(
                onClick = onFab,
                icon = { Icon(fabIcon, contentDescription = null) },
                text = { Text(fabLabel, style = peyvButtonStyle) },
                containerColor = peyvPurple,
                contentColor = peyvOnAccent,
                shape = RoundedCornerShape(peyvPillRadius),
                elevation = FloatingActionButtonDefaults.elevation(peyvElevationRaised),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .navigationBarsPadding()
                    .padding(peyvScreenMargin),
            )
        }
    }
}

/** The app's lazy list. */
@Composable
fun PeyvLazyColumn(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: LazyListScope.() -> Unit,
) {
    LazyColumn(modifier = modifier, contentPadding = contentPadding, content = content)
}

// ===============================  SURFACES  ========================================
/** A card: surface fill, hairline border, rounded corners; tappable when [onClick] is given. */
@Composable
fun PeyvCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: Dp = space16,
    elevation: Dp = peyvElevationRest,
    shape: Shape = RoundedCornerShape(peyvCardRadius),
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = shape,
        color = peyvSurface,
        shadowElevation = elevation,
        border = BorderStroke(peyvHairlineWidth, peyvBorder),
    ) {
        Column(
            Modifier
                .then(if (onClick != null) Modifier.peyvRipple(onClick = onClick) else Modifier)
                .padding(contentPadding),
        ) {
            content()
        }
    }
}

/** A hairline divider, indented by [start]. */
@Composable
fun PeyvHairline(start: Dp = 0.dp) {
    HorizontalDivider(
        modifier = Modifier.padding(start = start),
        thickness = peyvHairlineWidth,
        color = peyvBorder,
    )
}

/** Section title in the muted section style, with an optional leading icon. */
@Composable
fun PeyvSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    iconColor: Color = peyvPurple,
) {
    Row(
        modifier.padding(top = space16, bottom = space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = iconColor, modifier = Modifier.size(space16 + 2.dp))
            Spacer(Modifier.width(space8))
        }
        Text(title, style = peyvSectionStyle)
    }
}

/** Centred empty-state: an icon disc, a muted message and an optional action. */
@Composable
fun PeyvEmptyState(
    icon: ImageVector,
    message: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier.padding(vertical = space32),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(peyvEmptyIconSize)
                .clip(CircleShape)
                .background(peyvPurpleSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = peyvPurple, modifier = Modifier.size(space32))
        }
        Spacer(Modifier.height(space16))
        Text(message, style = peyvBodyMutedStyle, textAlign = TextAlign.Center)
        // The action shows only when both its label and its handler are given.
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(space16))
            PeyvSecondaryButton(actionLabel, onAction)
        }
    }
}

/** A row of a list: optional leading and trailing slots around a title and subtitle. */
@Composable
fun PeyvListRow(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: (@Composable () -> Unit)? = null,
    leadingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.peyvRipple(onClick = onClick) else Modifier)
            .heightIn(min = peyvListRowHeight)
            .padding(vertical = space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leadingContent != null) {
            leadingContent()
            Spacer(Modifier.width(space16))
        }
        Column(Modifier.weight(1f)) {
            ProvideTextStyle(peyvBodyStrongStyle) { title() }
            if (subtitle != null) ProvideTextStyle(peyvCaptionStyle) { subtitle() }
        }
        if (trailingContent != null) {
            Spacer(Modifier.width(space12))
            trailingContent()
        }
    }
}

/**
 * A transient message at the bottom of the screen. Nothing shows while [message] is null; a tap,
 * or a few seconds, calls [onDismiss].
 */
@Composable
fun PeyvGreetingBanner(message: String?, onDismiss: () -> Unit) {
    if (message == null) return
    LaunchedEffect(message) {
        delay(BannerMillis)
        onDismiss()
    }
    Popup(alignment = Alignment.BottomCenter, onDismissRequest = onDismiss) {
        Text(
            message,
            style = peyvBodyStyle.copy(color = peyvSurface),
            modifier = Modifier
                .navigationBarsPadding()
                .padding(peyvScreenMargin)
                .clip(RoundedCornerShape(peyvCardRadius))
                .background(peyvInk)
                .peyvRipple(onClick = onDismiss)
                .padding(horizontal = space16, vertical = space12),
        )
    }
}

// ===============================  BUTTONS  =========================================
/** Filled pill button; [loading] shows a spinner and blocks taps. */
@Composable
fun PeyvPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = peyvButtonHeight),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(peyvPillRadius),
        colors = ButtonDefaults.buttonColors(containerColor = peyvPurple, contentColor = peyvOnAccent),
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(space16 + 2.dp),
                color = peyvOnAccent,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(space8))
        }
        Text(text, style = peyvButtonStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Outlined pill button in the accent colour. */
@Composable
fun PeyvSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = peyvButtonHeight),
        shape = RoundedCornerShape(peyvPillRadius),
        border = BorderStroke(peyvHairlineWidth, peyvPurple),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = peyvPurple),
    ) {
        Text(text, style = peyvButtonSecondaryStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Text-only button (dialog actions, dismiss rows); muted ink unless [color] is given. */
@Composable
fun PeyvTertiaryButton(
    text: String,
    onClick: () -> Unit,
    color: Color = peyvInkMuted,
) {
    TextButton(onClick = onClick) {
        Text(text, style = peyvButtonTertiaryStyle.copy(color = color))
    }
}

/** Text button in the accent colour that can be disabled. */
@Composable
fun PeyvTextButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    TextButton(onClick = onClick, enabled = enabled) {
        Text(
            text,
            style = peyvButtonTertiaryStyle.copy(color = if (enabled) peyvPurple else peyvInkFaint),
        )
    }
}

// ===============================  SMALL PIECES  ====================================
/** Tinted label chip: the text in [color] on a soft wash of it. */
@Composable
fun PeyvChip(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = peyvPurple,
) {
    Text(
        text,
        style = peyvChipStyle.copy(color = color),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
            .clip(RoundedCornerShape(peyvChipRadius))
            .background(color.copy(alpha = 0.10f))
            .padding(horizontal = space8, vertical = space4),
    )
}

/** Round avatar with initials in [color] on a faint tint of it. */
@Composable
fun PeyvAvatar(initials: String, color: Color = peyvPurple) {
    Box(
        Modifier
            .size(peyvAvatarSize)
            .clip(CircleShape)
            .background(color.copy(alpha = peyvAvatarTintAlpha)),
        contentAlignment = Alignment.Center,
    ) {
        Text(initials, style = peyvBodyStrongStyle.copy(color = color), maxLines = 1)
    }
}

/**
 * A person's avatar: their profile photo (PersonPhotos, by [token]) once loaded, else [initial]
 * on a tint of [accent]. [ring] draws a coloured rim.
 */
@Composable
fun PeyvPersonAvatar(
    token: String,
    initial: String,
    accent: Color = peyvPurple,
    ring: Color? = null,
    size: Dp = peyvAvatarSize,
) {
    val photo by produceState<ImageBitmap?>(null, token) { value = PersonPhotos.of(token) }
    Box(
        Modifier
            .size(size)
            .clip(CircleShape)
            .background(accent.copy(alpha = peyvAvatarTintAlpha))
            .then(if (ring != null) Modifier.border(2.dp, ring, CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        val bitmap = photo
        if (bitmap != null) {
            Image(bitmap, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Text(initial, style = peyvBodyStrongStyle.copy(color = accent), maxLines = 1)
        }
    }
}

/** Square leading-icon tile: the icon in [tint] on a faint wash of it. */
@Composable
fun PeyvIconTile(icon: ImageVector, tint: Color = peyvPurple) {
    Box(
        Modifier
            .size(peyvIconTileSize)
            .clip(RoundedCornerShape(peyvChipRadius))
            .background(tint.copy(alpha = peyvTileTintAlpha)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(space24 - 2.dp))
    }
}

/** Linear progress bar; [progress] is clamped to 0..1. */
@Composable
fun PeyvProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    color: Color = peyvPurple,
    height: Dp = peyvBarHeight,
) {
    val shape = RoundedCornerShape(peyvPillRadius)
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .clip(shape)
            .background(peyvTrack),
    ) {
        Box(
            Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .fillMaxHeight()
                .clip(shape)
                .background(color),
        )
    }
}

// ===============================  SKELETONS  =======================================
/** A placeholder block shown while content loads. */
@Composable
fun PeyvSkeleton(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(peyvRadiusSmall),
) {
    Box(modifier.clip(shape).background(peyvSkeletonFill))
}

/** [count] card-shaped placeholders. */
@Composable
fun PeyvSkeletonCards(
    modifier: Modifier = Modifier,
    count: Int = 3,
    height: Dp = 96.dp,
) {
    Column(modifier.fillMaxWidth()) {
        repeat(count) {
            PeyvSkeleton(
                Modifier
                    .fillMaxWidth()
                    .height(height),
                RoundedCornerShape(peyvCardRadius),
            )
            Spacer(Modifier.height(peyvCardGap))
        }
    }
}

/** [rows] list-row placeholders: a leading tile and two text lines. */
@Composable
fun PeyvSkeletonRows(rows: Int = 4) {
    Column(Modifier.fillMaxWidth()) {
        repeat(rows) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = peyvListRowHeight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PeyvSkeleton(Modifier.size(peyvIconTileSize), RoundedCornerShape(peyvChipRadius))
                Spacer(Modifier.width(space16))
                Column(Modifier.weight(1f)) {
                    PeyvSkeleton(Modifier.fillMaxWidth(0.7f).height(12.dp))
                    Spacer(Modifier.height(space8))
                    PeyvSkeleton(Modifier.fillMaxWidth(0.5f).height(10.dp))
                }
            }
        }
    }
}
