/*
 * Draws the app shell's top bar in Jetpack Compose: a menu button, a circular brand mark, an
 * optional home button, a search pill that takes the remaining width, and message and notification
 * buttons with unread markers. Each tap goes to a PeyvNavActions read from LocalPeyvNav, so an
 * ancestor must provide that local; otherwise the default PeyvNavActions() instance receives the
 * taps. Colours and spacing come from the shared peyv theme values, and sizes from the private dp
 * constants here.
 */
package com.example.alienglishschool

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Diameter of the plain dot shown on the messages icon, which carries no count.
 */
private val BadgeSize = 8.dp

/**
 * Outer diameter of the brand disc; with BrandMarkInset on each side the logo gets 34 − 2 × 5 =
 * 24dp.
 */
private val BrandMarkSize = 34.dp

private val BrandMarkInset = 5.dp

private val MenuRowHeight = 60.dp

private val MenuDiscRadius = 13.dp

private val CrestCorner = 30.dp

private val CrestAvatar = 66.dp

private val CrestCloseSize = 40.dp

private val CrestDiscLarge = 190.dp

private val CrestDiscSmall = 96.dp

private val CrestDiscOffset = 70.dp

private val CrestDiscInset = 30.dp

private val LangButtonSize = 40.dp

private val LangGlyphSize = 20.dp

/** The shell's navigation actions. */
val LocalPeyvNav = staticCompositionLocalOf { PeyvNavActions() }

/** The brand mark — the logo drawn inside a thin-ruled cream disc. */
@Composable
private fun PeyvBrandMark() {
    // Clip comes before background so the cream fill is round, and padding comes last so it
    // shrinks only the logo area, not the ruled border.
    Box(
        Modifier
            .size(BrandMarkSize)
            .clip(CircleShape)
            .background(peyvCream)
            .border(peyvHairlineWidth, peyvBorder, CircleShape)
            .padding(BrandMarkInset),
        contentAlignment = Alignment.Center,
    ) {
        // With no description, accessibility services skip the logo; Fit scales it into the padded
        // area without cropping.
        Image(
            painter = painterResource(R.drawable.logo_peyv),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}

/** The search pill — surfaceMuted fill, thin border, pill corners, muted icon and faint label. */
@Composable
private fun PeyvSearchPill(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // One shape is shared by clip and border so the fill, the ripple and the outline all follow
    // the same pill corners.
    val shape = RoundedCornerShape(peyvPillRadius)
    // Only a minimum height is set, so the pill can grow with larger text; the ripple sits after
    // clip so it stays inside the pill, and before padding so the padded edges are tappable too.
    Row(
        modifier
            .heightIn(min = 36.dp)
            .clip(shape)
            .background(peyvSurfaceMuted)
            .border(peyvHairlineWidth, peyvBorder, shape)
            .peyvRipple(onClick = onClick)
            .padding(horizontal = space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Default.Search,
            contentDescription = stringResource(R.string.search),
            modifier = Modifier.size(space16 + 2.dp),
            tint = peyvInkMuted,
        )
        Spacer(Modifier.width(space4 + 2.dp))
        // When the weighted pill is squeezed, the label stays on one line and ends in an ellipsis.
        Text(
            stringResource(R.string.search),
            style = peyvChipStyle.copy(color = peyvInkFaint),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The shell's top bar: menu, brand mark and (when [showHome]) a home button, then the search
 * pill, messages and notifications. Taps go to [LocalPeyvNav]; a dot marks unread messages and a
 * count badge the unread notifications.
 */
@Composable
fun PeyvAppBar(
    showHome: Boolean,
    hasUnreadMessages: Boolean,
    unreadNotifications: Int,
) {
    // Read once here; every button below takes its handler from this one instance.
    val nav = LocalPeyvNav.current
    Row(
        Modifier
            .fillMaxWidth()
            .height(peyvTopBarHeight)
            .padding(horizontal = space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = nav.onMenu) {
            Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.nav_menu), tint = peyvInk)
        }
        PeyvBrandMark()
        // Hiding the home button frees its width, which the weighted search pill takes up.
        if (showHome) {
            IconButton(onClick = nav.onHome) {
                Icon(Icons.Outlined.Home, contentDescription = stringResource(R.string.nav_home), tint = peyvInkMuted)
            }
        }
        Spacer(Modifier.width(space8))
        // The pill takes the width left between the leading and trailing buttons.
        PeyvSearchPill(onClick = nav.onSearch, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(space4))
        // The badge slot is always passed but draws nothing when there are no unread messages.
        IconButton(onClick = nav.onMessages) {
            BadgedBox(
                badge = {
                    if (hasUnreadMessages) {
                        Box(Modifier.size(BadgeSize).clip(CircleShape).background(peyvDanger))
                    }
                },
            ) {
                Icon(Icons.Outlined.MailOutline, contentDescription = stringResource(R.string.nav_messages), tint = peyvInkMuted)
            }
        }
        IconButton(onClick = nav.onNotifications) {
            BadgedBox(
                badge = {
                    if (unreadNotifications > 0) {
                        Badge(containerColor = peyvDanger, contentColor = peyvOnAccent) {
                            Text(peyvNumerals(unreadNotifications))
                        }
                    }
                },
            ) {
                Icon(
                    Icons.Outlined.Notifications,
                    contentDescription = stringResource(R.string.notifications),
                    tint = peyvInkMuted,
                )
            }
        }
    }
}
