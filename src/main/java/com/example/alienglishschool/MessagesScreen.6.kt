/*
 * Draws one selectable recipient line for a message picker. The caller owns the contact, display
 * name, selection and reachability flags and the channel, and the row only reflects them. A tap is
 * reported back through onToggle. One role colour is derived from the contact and shared by the
 * avatar and the role chip, so both always match.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Diameter of the selection disc; the check icon inside it is drawn at space16 so it sits within
 * the circle.
 */
private val RecipientMark = 24.dp
private val RecipientAvatar = 36.dp

/**
 * One recipient in the picker: a selection disc (checked when chosen), the avatar,
 * the name, and a role chip. A row that can't be reached on the chosen channel stays in the list
 * but is disabled and annotated with the missing email/phone.
 */
@Composable
internal fun RecipientRow(
    contact: MessageContact,
    name: String,
    selected: Boolean,
    reachable: Boolean,
    channel: String,
    onToggle: () -> Unit,
) {
    // Computed once so the avatar and the chip at the end of the row use the same role colour.
    val accent = peyvRoleTone(contact.role)
    // The minimum height is the touch minimum plus space4, so the row is taller than the smallest
    // tap target. Clipping comes before the ripple so the press effect stays inside the rounded
    // corners. The reachable flag is passed as the ripple's enabled flag.
    Row(
        modifier = Modifier.fillMaxWidth()
            .heightIn(min = peyvMinTouch + space4)
            .clip(RoundedCornerShape(peyvCardRadius))
            .peyvRipple(
                enabled = reachable,
                onClick = onToggle,
            )
            .padding(horizontal = space4, vertical = space4),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Mark: filled + check when selected, a hollow ring when not.
        Box(
            modifier = Modifier.size(RecipientMark)
                .clip(CircleShape)
                .background(if (selected) peyvPurple else Color.Transparent)
                .border(
                    if (selected) 0.dp else peyvHairlineWidth,
                    if (selected) Color.Transparent else peyvBorder,
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,    // decorative
                    tint = Color.White,
                    modifier = Modifier.size(space16),
                )
            }
        }
        Spacer(Modifier.width(space12))
        // take(1) yields the first character of the shown name, or an empty string for an empty
        // name, without throwing.
        PeyvPersonAvatar(contact.token, initial = name.take(1), accent = accent, size = RecipientAvatar)
        Spacer(Modifier.width(space12))
        // The weight gives the text column all leftover width. With one line and ellipsis, a long
        // name is cut short instead of pushing the chip off the row.
        Column(Modifier.weight(1f)) {
            Text(
                name,
                style = if (reachable) peyvBodyStrongStyle else peyvBodyMutedStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The channel must equal "email" exactly to get the missing-email text. Any other
            // value, including a different casing, shows the missing-phone text.
            if (!reachable) {
                // No address on the chosen channel: say which one is missing.
                Text(
                    stringResource(
                        if (channel == "email") R.string.msg_no_email else R.string.msg_no_phone,
                    ),
                    style = peyvMicroStyle.copy(color = peyvDanger),
                    maxLines = 1,
                )
            }
        }
        Spacer(Modifier.width(space8))
        // The chip label comes from the contact's role and uses the shared accent colour.
        PeyvChip(
            text = peyvRoleName(contact.role),
            color = accent,
        )
    }
}
