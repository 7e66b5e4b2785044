/*
 * Draws the app's bottom tab bar and reports taps through onSelect. The caller holds the
 * selection: a tap only calls onSelect, and the highlight moves once the caller passes the new tab
 * back as selected. Each item animates its icon tint, label colour and pill background toward the
 * selected or unselected colours whenever selected changes.
 */
package com.example.alienglishschool

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Bottom navigation bar: a hairline above a row of tab items, each with an animated tint,
// a pill behind the icon and a single-line label.
@Composable
fun PeyvBottomBar(
    selected: PeyvTab,
    onSelect: (PeyvTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list order sets the left-to-right order of the tabs, and the labels come from string
    // resources, so they follow the device locale.
    val tabs =
        listOf(
            Triple(PeyvTab.HOME, stringResource(R.string.tab_home), Icons.Outlined.Home),
            Triple(PeyvTab.CLASSES, stringResource(R.string.tab_classes), Icons.AutoMirrored.Outlined.MenuBook),
            Triple(PeyvTab.SCHEDULE, stringResource(R.string.tab_schedule), Icons.Outlined.CalendarMonth),
        )
    // The caller's modifier goes on this outer column, so the hairline and the bar are placed
    // together.
    Column(
        modifier = modifier,
    ) {
        PeyvHairline()
        // The background fills the full width, while the Row inside is held to peyvPageWidth and
        // centred by contentAlignment.
        Box(
            modifier = Modifier.fillMaxWidth().background(peyvSurface),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier.peyvPageWidth().padding(vertical = space4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Exactly one item is highlighted when selected matches one of these three tabs,
                // and none when it matches no entry.
                tabs.forEach { (tab, label, icon) ->
                    val isSelected = tab == selected
                    // Both colour animations run for 180 ms, and each slot keeps its own animation
                    // state because the tab list never changes length or order.
                    val tint by animateColorAsState(
                        targetValue = if (isSelected) peyvPurple else peyvInkMuted,
                        animationSpec = tween(180, easing = FastOutSlowInEasing),
                        label = "tabTint",
                    )
                    // The pill fades between transparent and the soft purple, so unselected items
                    // show no visible background.
                    val pill by animateColorAsState(
                        targetValue = if (isSelected) peyvPurpleSoft else Color.Transparent,
                        animationSpec = tween(180, easing = FastOutSlowInEasing),
                        label = "tabPill",
                    )
                    // weight(1f) gives each of the three tabs an equal third of the row. The clip
                    // comes before the ripple so the ripple stays inside the rounded shape.
                    // remember keeps the same click lambda until tab or onSelect changes.
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(peyvCardRadius))
                                .peyvRipple(onClick = remember(tab, onSelect) { { onSelect(tab) } })
                                .padding(vertical = space4),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            modifier =
                                Modifier
                                    .clip(RoundedCornerShape(peyvPillRadius))
                                    .background(pill)
                                    .padding(horizontal = space16, vertical = space4),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The label doubles as the content description, and the icon is drawn
                            // two dp smaller than space24.
                            Icon(
                                imageVector = icon,
                                contentDescription = label,
                                tint = tint,
                                modifier = Modifier.size(space24 - 2.dp),
                            )
                        }
                        Spacer(Modifier.height(2.dp))
                        // The text colour animates with the icon tint, but the font weight
                        // switches to SemiBold at once. maxLines = 1 keeps a long translated label
                        // from pushing the bar taller.
                        Text(
                            text = label,
                            maxLines = 1,
                            style =
                                peyvMicroStyle.copy(
                                    color = tint,
                                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                ),
                        )
                    }
                }
            }
        }
    }
}
