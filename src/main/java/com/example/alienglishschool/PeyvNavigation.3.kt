/*
 * Draws two Compose pieces: a translucent pill that shows a slide position, and the side menu
 * content. The menu first works out a role label and a display name from the optional user, and
 * gets its entries by passing the role to peyvMenuFor. It then stacks a crest header, a scrolling
 * list of those entries and a logout row pinned to the bottom. Nothing is stored here; every
 * action leaves through the caller's callbacks, and each entry hands a destination string to
 * onNavigate.
 */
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
    // Clipping to 50.dp corners turns the small badge into a capsule, and the border uses the same
    // shape so it follows the clipped edge; the fill and the outline are translucent white at 20%
    // and 25%.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50.dp))
            .background(Color.White.copy(0.20f))
            .border(0.5.dp, Color.White.copy(0.25f), RoundedCornerShape(50.dp))
            .padding(horizontal = space8 + 2.dp, vertical = 5.dp)
    ) {
        // current and max go straight into the badge_slide format string without clamping, so
        // passing 3 and 10 shows exactly those numbers.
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
    // A null user, a missing role or any other role string shows the student label.
    val roleLabel = when (user?.role) {
        "admin"   -> stringResource(R.string.role_admin)
        "teacher" -> stringResource(R.string.role_teacher)
        "parent"  -> stringResource(R.string.role_parent)
        else      -> stringResource(R.string.role_student)
    }
    // An empty or missing name falls back to the email, and if both are missing the name is an
    // empty string; for example, a name of "" with an email of "a@b" shows "a@b".
    val name = user?.name.orEmpty().ifEmpty { user?.email.orEmpty() }
    // A null user or role becomes "", so peyvMenuFor always gets a non-null string.
    val menu = peyvMenuFor(user?.role.orEmpty())

    // fillMaxSize together with the list's weight(1f) gives the list whatever height the crest and
    // logout row leave, which keeps logout at the bottom; imePadding lifts the column above the
    // keyboard.
    Column(
        modifier = Modifier.fillMaxSize().background(peyvBackground).imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The crest gets the name and label already resolved, and bitmap may be null.
        MenuCrest(name = name, role = roleLabel, photo = bitmap, onProfile = onProfile, onDismiss = onDismiss)

        // Scrollable items
        PeyvLazyColumn(
            modifier = Modifier.weight(1f).peyvPageWidth(),
            contentPadding = PaddingValues(space12, space8, space12, space16),
        ) {
            // Each entry is drawn by ItemsIndexedItem: a MenuRow whose click passes the entry's
            // destination to onNavigate.
            itemsIndexed(menu) { index, _ ->
                ItemsIndexedItem(menu, onNavigate, menu).invoke(this, index)
            }
        }

        // Sticky logout at the bottom
        PeyvHairline()
        // Modifier order matters here: the bar and margin padding come before clip and background,
        // so the pill is inset. The ripple comes after the clip, so it stays inside the rounded
        // shape, and the last padding spaces the content within the tappable area.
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
            // weight(1f) pushes the icon to the end, and a single ellipsized line stops long
            // translations from wrapping.
            Text(
                stringResource(R.string.logout), modifier = Modifier.weight(1f),
                style = peyvBodyStrongStyle.copy(color = peyvDanger, fontWeight = FontWeight.SemiBold),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The icon has a null description because the text beside it already labels the row.
            Icon(Icons.AutoMirrored.Outlined.Logout, null, tint = peyvDanger, modifier = Modifier.size(space24 - 2.dp))
        }
    }
}
