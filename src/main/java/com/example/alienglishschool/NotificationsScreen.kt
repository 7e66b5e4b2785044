/*
 * Builds the notification feed screen. NotificationsScreen loads the current user, then that
 * user's notifications, into remembered state. It shows skeleton cards while loading, an empty
 * state when there are none, or a lazy list of NotificationCard rows. Each card takes its wording,
 * icon and tint from the notification's type string and its age from the timestamp. Marking one or
 * all notifications as read calls NotificationRepository in a coroutine and then refetches the
 * whole list, so the read state shown comes from the reloaded list rather than from local edits.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material.icons.outlined.Grade
import androidx.compose.material.icons.outlined.MarkEmailRead
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/* ==================================================================================
 * notification wording
 *
 * The message is NOT stored; it is rebuilt here from (type + names) through the
 * string resources, so it follows the user's language.
 * ==================================================================================
*/
@Composable
fun peyvNotificationText(item: Notification): String {
    val student = item.studentName
    val group = item.className
    // The chosen template is formatted with the student first and the group second, so every
    // template must accept those two arguments in that order. Any type not listed, announcements
    // included, reaches the else branch and returns the announcement string early, unformatted, so
    // a misspelt type still produces text.
    val notify =
        when (item.type) {
            "absent"   -> stringResource(R.string.notify_absent)
            "late"     -> stringResource(R.string.notify_late)
            "payment"  -> stringResource(R.string.notify_payment)
            "exam"     -> stringResource(R.string.notify_exam)
            "grade"    -> stringResource(R.string.notify_grade)
            "checkin"  -> stringResource(R.string.notify_checkin)
            "checkout" -> stringResource(R.string.notify_checkout)
            // announcements carry no names, so the text is used as is
            else       -> return stringResource(R.string.notify_announcement)
        }
    return String.format(notify, student, group)
}

/* ---------------- status icon + tone (from type) ---------------- */

private fun iconFor(type: String) = when (type) {
    "absent"   -> Icons.Outlined.EventBusy
    "late"     -> Icons.Outlined.Schedule
    "payment"  -> Icons.Outlined.CreditCard
    "grade"    -> Icons.Outlined.Grade
    "checkin"  -> Icons.Outlined.EventAvailable
    "checkout" -> Icons.Outlined.Schedule
    else       -> Icons.Outlined.Campaign
}

/**
 * Only absent, late, payment and checkin get their own tone. Grade, exam, checkout and any other
 * type share purple, and the card's unread dot uses the same colour.
 */
@Composable
private fun toneFor(type: String) = when (type) {
    "absent"   -> peyvDanger
    "late"     -> peyvWarning
    "payment"  -> peyvBlue
    "checkin"  -> peyvSuccess
    else       -> peyvPurple
}

@Composable
fun peyvRelativeTime(at: Long): String {
    // A timestamp of zero or less counts as unknown and shows no time text.
    if (at <= 0L) return ""
    // The difference is in whole seconds. A timestamp in the future gives a negative value, which
    // lands in the "just now" branch.
    val diff = (System.currentTimeMillis() - at) / 1000
    return when {
        diff < 60    -> stringResource(R.string.time_just_now)
        // Integer division truncates, so 150 seconds gives 150 / 60 = 2 minutes, and 7200 seconds
        // skips this branch and gives 7200 / 3600 = 2 hours below. The count goes through
        // peyvNumerals before it is formatted.
        diff < 3600  -> String.format(stringResource(R.string.time_minutes_ago), peyvNumerals((diff / 60).toInt()))
        diff < 86400 -> String.format(stringResource(R.string.time_hours_ago), peyvNumerals((diff / 3600).toInt()))
        else         -> String.format(stringResource(R.string.time_days_ago), peyvNumerals((diff / 86400).toInt()))
    }
}

/* ==================================================================================
 * notifications screen — the user's feed, tap to mark read
 * ==================================================================================
*/
@Composable
fun NotificationsScreen(onBack: () -> Unit = {}) {
    // This scope belongs to the composition, so any mark-read call still running is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    var notifications by remember { mutableStateOf<List<Notification>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    // The flag is set before each fetch, so the skeleton replaces the list on every refetch,
    // including the one after marking as read.
    suspend fun reload() {
        loading = true
        notifications = NotificationRepository.mine()
        loading = false
    }

    // load the current account first so the feed belongs to it
    LaunchedEffect(Unit) { UserRepository.loadCurrentUser(); reload() }
    // The count is recomputed from the current list on each recomposition and decides whether the
    // mark-all button appears.
    val unread = notifications.count { !it.isRead }

    PeyvScreen(title = stringResource(R.string.notifications), onBack = onBack) {
        when {
            loading -> PeyvSkeletonCards(count = 6)
            // The weight lets the empty state fill the height left under the title.
            notifications.isEmpty() -> PeyvEmptyState(
                Icons.Outlined.MarkEmailRead,
                stringResource(R.string.notifications_empty),
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            else -> {
                // The whole current list is passed to markAllRead, and then the list is reloaded
                // so that isRead reflects the repository.
                if (unread > 0) {
                    PeyvSecondaryButton(
                        stringResource(R.string.notifications_mark_all),
                        { scope.launch { NotificationRepository.markAllRead(notifications); reload() } },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(peyvCardGap))
                }
                PeyvLazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(bottom = peyvListBottomSpace),
                ) {
                    // Keying by id keeps each row's identity across reloads, and Compose rejects
                    // duplicate keys. Tapping a card that is already read does nothing; tapping an
                    // unread card marks that id as read and then reloads.
                    items(notifications, key = { it.id }) { n ->
                        NotificationCard(
                            item = n,
                            onOpen = {
                                if (!n.isRead) scope.launch { NotificationRepository.markRead(n.id); reload() }
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationCard(item: Notification, onOpen: () -> Unit) {
    // The tone is computed once and used for both the icon tint and the unread dot, so the two
    // always match.
    val tone = toneFor(item.type)
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
        onClick = onOpen,
        contentPadding = space16,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PeyvIconTile(iconFor(item.type), tint = tone)
            Spacer(Modifier.width(space12))
            Column(Modifier.weight(1f)) {
                // Unread items use semi-bold text and read items normal weight, so the weight
                // changes after the reload that follows a tap.
                Text(peyvNotificationText(item), color = peyvInk,
                    fontSize = 14.sp,
                    fontWeight = if (item.isRead) FontWeight.Normal else FontWeight.SemiBold)
                Spacer(Modifier.height(space4))
                Text(peyvRelativeTime(item.at), color = peyvInkGhost, fontSize = 11.sp)
            }
            // The 8 dp dot marks unread items only and disappears once the reloaded item has
            // isRead set.
            if (!item.isRead) {
                Spacer(Modifier.width(space8))
                Box(Modifier.size(8.dp).clip(CircleShape).background(tone))
            }
        }
    }
}
