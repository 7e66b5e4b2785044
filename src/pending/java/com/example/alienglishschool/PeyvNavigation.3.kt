package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Slide badge ──────────────────────────────────────────────────────────────
@Composable
fun SlideBadge(current: Int, max: Int) {
    // The padding comes after the clip and background, so it spaces the text inside the pill
    // rather than around it.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50.dp))
            .background(Color.White.copy(0.20f))
            .border(0.5.dp, Color.White.copy(0.25f), RoundedCornerShape(50.dp))
            .padding(horizontal = space8 + 2.dp, vertical = 5.dp)
    ) {
        // The current and max values are formatted into the string as given, with no range check.
        Text(
            stringResource(R.string.badge_slide, current, max),
            style = peyvCaptionStyle.copy(color = Color.White, fontWeight = FontWeight.SemiBold)
        )
    }
}

// ─── Side menu ────────────────────────────────────────────────────────────────
@Composable
fun PeyvMenuContent(
    user: AppUser?,
    bitmap: ImageBitmap?,
    onDismiss: () -> Unit,
    onProfile: () -> Unit,
    onNavigate: (String) -> Unit,
    onLogout: () -> Unit,
) {
    // Only "admin" and "teacher" get their own label; a null user, a missing role or any other
    // role string shows the student label.
    val roleLabel = when (user?.role) {
        "admin"   -> stringResource(R.string.role_admin)
        "teacher" -> stringResource(R.string.role_teacher)
        else      -> stringResource(R.string.role_student)
    }
    // Falls back to the email when the name is null or empty; with neither, the crest gets an
    // empty string.
    val name = user?.name.orEmpty().ifEmpty { user?.email.orEmpty() }
    // A null user or role is passed as an empty string, so the menu always gets a non-null role.
    val menu = peyvMenuFor(user?.role.orEmpty())

    // imePadding keeps the menu above the on-screen keyboard when it is shown.
    Column(
        modifier = Modifier.fillMaxSize().background(peyvBackground).imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        MenuCrest(name = name, roleLabel = roleLabel, bitmap = bitmap, onProfile = onProfile, onDismiss = onDismiss)

        // Scrollable items
        PeyvLazyColumn(
            modifier = Modifier.weight(1f).peyvPageWidth(),
            contentPadding = PaddingValues(space12, space8, space12, space16),
        ) {
            // The index is unused. A Section draws an uppercase header; an Item draws a row that
            // passes its route to onNavigate.
            itemsIndexed(menu) { _, entry ->
                when (entry) {
                    is PeyvMenuEntry.Section -> Text(
                        entry.title.uppercase(),
                        modifier = Modifier.fillMaxWidth()
                            .padding(start = space16, end = space16, top = space16, bottom = 6.dp),
                        style = peyvCaptionStyle.copy(
                            color = peyvInkFaint, fontWeight = FontWeight.Bold, letterSpacing = 0.8.sp,
                        ),
                    )
                    is PeyvMenuEntry.Item -> Row(
                        modifier = Modifier.fillMaxWidth()
                            .heightIn(min = peyvMinTouch)
                            .clip(RoundedCornerShape(peyvFieldRadius))
                            .peyvRipple(onClick = { onNavigate(entry.route) })
                            .padding(horizontal = space16, vertical = 0.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The content description is null because the title text beside the icon
                        // already names the entry.
                        Icon(entry.icon, null, tint = peyvPurple, modifier = Modifier.size(space24))
                        Spacer(Modifier.width(space16 - 2.dp))
                        Text(
                            stringResource(entry.titleRes), modifier = Modifier.weight(1f),
                            style = peyvBodyStrongStyle.copy(fontWeight = FontWeight.Medium),
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }

        // Sticky logout at the bottom
        PeyvHairline()
        // Sits outside the lazy list, so logout stays pinned under the scrolling items. The outer
        // padding comes before the clip and background, so it spaces the pill from the edges; the
        // inner padding pads the label inside the pill.
        Row(
            modifier = Modifier
                .peyvPageWidth()
                .navigationBarsPadding()
                .padding(horizontal = peyvScreenMargin, vertical = space12)
                .heightIn(min = peyvMinTouch)
                .clip(RoundedCornerShape(peyvPillRadius))
                .background(peyvDangerSoft)
                .peyvRipple(onClick = onLogout)
                .padding(horizontal = space16, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                stringResource(R.string.logout), modifier = Modifier.weight(1f),
                style = peyvBodyStrongStyle.copy(color = peyvDanger, fontWeight = FontWeight.SemiBold),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The AutoMirrored icon flips in right-to-left layouts to match the reading direction.
            Icon(Icons.AutoMirrored.Outlined.Logout, null, tint = peyvDanger, modifier = Modifier.size(space24 - 2.dp))
        }
    }
}

/**
 * Header of the menu: a close button, the avatar with the name and role chip, and a profile
 * shortcut.
 */
@Composable
private fun MenuCrest(name: String, roleLabel: String, bitmap: ImageBitmap?, onProfile: () -> Unit, onDismiss: () -> Unit) {
    // The background comes before statusBarsPadding, so the deep colour fills behind the status
    // bar while the content starts below it.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(peyvPurpleDeep)
            .statusBarsPadding()
            .padding(peyvScreenMargin, space12),
    ) {
        // Minimal close affordance — a subtle pill X, top end.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weighted spacer pushes the close button to the end of the row.
            Spacer(Modifier.weight(1f))
            Box(
                Modifier.size(peyvMinTouch).clip(CircleShape)
                    .background(Color.White.copy(0.10f))
                    .peyvRipple(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Outlined.Close, null, tint = Color.White.copy(0.7f), modifier = Modifier.size(space20)) }
        }

        Spacer(Modifier.height(space8))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The bitmap may be null; UserAvatar receives the name alongside it.
            UserAvatar(name, bitmap, size = 56.dp)
            Spacer(Modifier.width(space16 - 2.dp))
            Column(Modifier.weight(1f)) {
                Text(name, style = peyvTitleStyle.copy(color = Color.White), maxLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.clip(CircleShape).background(Color.White.copy(0.12f))
                        .padding(horizontal = space8, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.VerifiedUser, null, modifier = Modifier.size(space12 - 2.dp), tint = Color.White.copy(0.85f))
                    Spacer(Modifier.width(space4))
                    Text(roleLabel, style = peyvCaptionStyle.copy(color = Color.White.copy(0.9f), fontWeight = FontWeight.SemiBold))
                }
            }
        }

        Spacer(Modifier.height(space12 - 2.dp))
        // Profile quick-action chip row
        Row(horizontalArrangement = Arrangement.spacedBy(space8)) {
            QuickPill(Icons.Outlined.Person, stringResource(R.string.profile_title), onProfile)
        }
    }
}

/**
 * Rounded shortcut chip with an icon and a label; the whole chip is the tap target.
 */
@Composable
private fun QuickPill(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.clip(CircleShape).background(Color.White.copy(0.12f))
            .peyvRipple(onClick = onClick)
            .padding(horizontal = space12, vertical = space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(space24 - 2.dp), tint = Color.White.copy(0.95f))
        Spacer(Modifier.width(space4))
        Text(label, style = peyvCaptionStyle.copy(color = Color.White, fontWeight = FontWeight.SemiBold))
    }
}
