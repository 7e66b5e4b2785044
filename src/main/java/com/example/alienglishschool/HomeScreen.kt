package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import java.util.Calendar

/** How many newly published lessons the Home tab lists. */
private const val NewLessonCount = 5

/** Day codes of SchoolClass.days, indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first). */
private val DayCodes = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat")

/**
 * The signed-in home: the app bar, then one of three tabs chosen in the bottom bar. Home greets
 * the user and lists the role's menu entries, today's classes, new lessons and announcements;
 * Classes lists the classes the role can see; Schedule lists them by week day.
 */
@Composable
fun HomeScreen(
    onSignOut: () -> Unit,
    onNavigate: (String) -> Unit,
    onOpenClass: (String) -> Unit,
    onOpenFiles: (String) -> Unit = {},
    onOpenLessons: (String) -> Unit = {},
    onOpenBoard: (String) -> Unit = {},
) {
    val context = LocalContext.current
    var tab by rememberSaveable { mutableStateOf(PeyvTab.HOME) }
    var user by remember { mutableStateOf<AppUser?>(null) }
    var loading by remember { mutableStateOf(true) }
    var courses by remember { mutableStateOf<List<CourseRow>>(emptyList()) }
    var lessons by remember { mutableStateOf<List<Lesson>>(emptyList()) }
    var announcements by remember { mutableStateOf<List<Announcement>>(emptyList()) }
    var unreadNotifications by remember { mutableStateOf(0) }
    var unreadMessages by remember { mutableStateOf(false) }

    // Loads once per visit: the account (which also starts the session, so the role is known),
    // then the classes it can see and what hangs off them.
    LaunchedEffect(Unit) {
        val me = UserRepository.loadCurrentUser()
        user = me
        FavouriteStore.ensureLoaded(context)
        val all = ClassRepository.getAll()
        val taught = all.filter { it.teacherId.isNotBlank() && it.teacherId == me?.teacherId }.map { it.id }
        val visible = PeyvPermissions.visibleClasses(me, all, EnrollmentRepository.visibleToMe(taught))
        val teachers = TeacherRepository.getAll()
        val levels = LevelRepository.getAll()
        courses = visible.map { sc ->
            CourseRow(
                schoolClass = sc,
                teacherName = sc.teacherName.ifBlank { teachers.firstOrNull { it.id == sc.teacherId }?.name.orEmpty() },
                enrolled = EnrollmentRepository.countInClass(sc.id),
                levelLabel = LevelRepository.labelOf(levels, sc.levelId),
            )
        }
        val ids = visible.map { it.id }
        lessons = LessonRepository.recentlyPublished(ids, NewLessonCount)
        announcements = AnnouncementRepository.visibleToMe(ids)
        loading = false
        unreadNotifications = NotificationRepository.unreadCount()
        val newestMessage = MessageRepository.mine().maxOfOrNull { it.createdAt } ?: 0L
        unreadMessages = LastSeenStore.hasUnread(context, LastSeenStore.KEY_MESSAGES, newestMessage)
    }

    val title = when (tab) {
        PeyvTab.HOME -> ""
        PeyvTab.CLASSES -> stringResource(R.string.tab_classes)
        PeyvTab.SCHEDULE -> stringResource(R.string.tab_schedule)
    }
    PeyvAppScreen(
        title = title,
        showHome = false,
        hasUnreadMessages = unreadMessages,
        unreadNotifications = unreadNotifications,
    ) {
        val listModifier = Modifier.weight(1f).fillMaxWidth()
        val padding = PaddingValues(start = peyvScreenMargin, end = peyvScreenMargin, top = space8, bottom = space24)
        when (tab) {
            PeyvTab.HOME -> PeyvLazyColumn(listModifier, padding) {
                item {
                    HomeGreeting(UserRepository.displayName(user), onSignOut)
                }
                // The role's menu entries, once the account (and so the role) is known.
                val entries = user?.let { peyvMenuFor(it.role) }.orEmpty()
                if (entries.isNotEmpty()) item { PeyvSectionHeader(stringResource(R.string.quick_actions)) }
                items(entries.chunked(3)) { row -> QuickActionRow(row, onNavigate) }
                item { PeyvSectionHeader(stringResource(R.string.today_classes)) }
                val today = todayCode()
                val todays = courses.filter { today in it.schoolClass.days }.sortedBy { it.schoolClass.startTime }
                if (loading) {
                    item { CourseCardSkeleton(Modifier.fillMaxWidth()) }
                } else if (todays.isEmpty()) {
                    item(content = noClassItem)
                } else {
                    items(
                        count = todays.size,
                        key = HomeTabCourseKey({ _, r: CourseRow -> r.schoolClass.id }, todays),
                        contentType = HomeTabCourseContentType(todays),
                    ) { index -> with(HomeTabCourseItem(todays, onOpenClass)) { Item(index) } }
                }
                if (lessons.isNotEmpty()) {
                    item(content = lessonsHeaderItem)
                    items(
                        count = lessons.size,
                        key = HomeTabLessonKey({ _, l: Lesson -> l.id }, lessons),
                        contentType = HomeTabLessonContentType(lessons),
                    ) { index -> with(HomeTabLessonItem(lessons, courses, onOpenLessons)) { Item(index) } }
                }
                item(content = announcementsHeaderItem)
                if (announcements.isEmpty()) {
                    item(content = noAnnouncementsItem)
                } else {
                    items(
                        count = announcements.size,
                        key = HomeTabAnnouncementKey({ _, a -> (a as Announcement).id }, announcements),
                        contentType = HomeTabAnnouncementContentType(announcements),
                    ) { index -> HomeTabAnnouncementItem(announcements, courses).invoke(this, index) }
                }
            }
            PeyvTab.CLASSES -> PeyvLazyColumn(listModifier, padding) {
                if (!loading && courses.isEmpty()) item { NoClassesCard() }
                items(
                    count = courses.size,
                    key = ClassesTabCourseKey({ _, r: CourseRow -> r.schoolClass.id }, courses),
                    contentType = ClassesTabCourseContentType(courses),
                ) { index ->
                    val item = ClassesTabCourseItem(
                        courses, onOpenClass, { onNavigate("messages") }, onOpenFiles, onOpenLessons, onOpenBoard,
                    )
                    with(item) { Item(index) }
                }
            }
            PeyvTab.SCHEDULE -> PeyvLazyColumn(listModifier, padding) {
                if (!loading && courses.isEmpty()) item { NoClassesCard() }
                // A class that meets on several days is listed under each of them.
                ClassRepository.WEEK_DAYS.forEach { day ->
                    val rows = courses.filter { day in it.schoolClass.days }.sortedBy { it.schoolClass.startTime }
                    if (rows.isNotEmpty()) {
                        item { PeyvSectionHeader(dayLabel(day)) }
                        items(
                            count = rows.size,
                            contentType = ScheduleTabCourseContentType(ScheduleTabNullContentType, rows),
                        ) { index -> ScheduleTabCourseItem(rows, onOpenClass).invoke(this, index) }
                    }
                }
            }
        }
        PeyvBottomBar(selected = tab, onSelect = { tab = it })
    }
}

/** The day code of today in SchoolClass.days. */
private fun todayCode(): String = DayCodes[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]

/** Greeting by time of day and name, with the sign-out action at the end. */
@Composable
private fun HomeGreeting(name: String, onSignOut: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(top = space8), verticalAlignment = Alignment.CenterVertically) {
        Text(
            peyvWelcome(name),
            modifier = Modifier.weight(1f),
            style = peyvTitleStyle.copy(color = peyvHeading),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        IconButton(onClick = onSignOut) {
            Icon(Icons.AutoMirrored.Outlined.Logout, stringResource(R.string.logout), tint = peyvInkMuted)
        }
    }
}

/** One row of quick-action tiles: the role's menu entries, each opening its route. */
@Composable
private fun QuickActionRow(entries: List<PeyvMenuEntry>, onNavigate: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(bottom = peyvCardGap), horizontalArrangement = Arrangement.spacedBy(peyvCardGap)) {
        entries.forEach { entry ->
            val tint = peyvCourseColor(entry.destination)
            PeyvCard(
                modifier = Modifier.weight(1f).height(peyvQuickTileHeight),
                onClick = { onNavigate(entry.destination) },
                contentPadding = space8,
            ) {
                Icon(entry.icon, contentDescription = null, tint = tint, modifier = Modifier.size(space24))
                Spacer(Modifier.height(space4))
                Text(stringResource(entry.titleRes), style = peyvChipStyle, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        // Keeps a short last row's tiles the same width as the others.
        repeat(3 - entries.size) { Spacer(Modifier.weight(1f)) }
    }
}

@Composable
private fun NoClassesCard() {
    PeyvCard(Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.no_classes), style = peyvBodyMutedStyle)
    }
}

/**
 * A class in a time list: start and end time in a course-coloured block, then the name, the
 * teacher and the room. A class that has [isEnded] today is dimmed.
 */
@Composable
internal fun TimeSlotRow(
    row: CourseRow,
    modifier: Modifier = Modifier,
    isEnded: Boolean = false,
    onClick: () -> Unit,
) {
    val sc = row.schoolClass
    val color = peyvCourseColor(sc.id.ifEmpty { sc.name })
    PeyvCard(modifier.fillMaxWidth().alpha(if (isEnded) 0.55f else 1f), onClick = onClick, contentPadding = space12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Times read left to right in every layout.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Column(
                    Modifier.clip(RoundedCornerShape(peyvChipRadius)).background(color)
                        .padding(horizontal = space8, vertical = space4),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(sc.startTime, style = peyvChipStyle.copy(color = peyvOnAccent))
                    Text(sc.endTime, style = peyvMicroStyle.copy(color = peyvOnAccent))
                }
            }
            Spacer(Modifier.width(space12))
            Column(Modifier.weight(1f)) {
                Text(sc.name, style = peyvCardTitleStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                val details = listOf(row.teacherName, sc.room, row.levelLabel).filter { it.isNotBlank() }
                if (details.isNotEmpty()) {
                    Text(details.joinToString(" · "), style = peyvCaptionStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** A newly published lesson: its title, class and subtitle; tapping opens the class's lessons. */
@Composable
internal fun NewLessonRow(lesson: Lesson, className: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    PeyvCard(modifier.fillMaxWidth(), onClick = onClick, contentPadding = space12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PeyvIconTile(Icons.AutoMirrored.Outlined.MenuBook, tint = peyvCourseColor(lesson.classId))
            Spacer(Modifier.width(space12))
            Column(Modifier.weight(1f)) {
                Text(lesson.title, style = peyvBodyStrongStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                val line = listOf(className, lesson.subtitle).filter { it.isNotBlank() }.joinToString(" · ")
                if (line.isNotEmpty()) Text(line, style = peyvCaptionStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** An announcement: title, body, and who posted it (with the class for a class note). */
@Composable
internal fun AnnouncementRow(ann: Announcement, className: String, modifier: Modifier = Modifier) {
    PeyvCard(modifier.fillMaxWidth(), contentPadding = space12) {
        Row(verticalAlignment = Alignment.Top) {
            Icon(Icons.Outlined.Campaign, contentDescription = null, tint = peyvPurple, modifier = Modifier.size(space24))
            Spacer(Modifier.width(space12))
            Column(Modifier.weight(1f)) {
                if (ann.title.isNotBlank()) Text(ann.title, style = peyvBodyStrongStyle)
                if (ann.body.isNotBlank()) Text(ann.body, style = peyvBodyStyle)
                val by = listOf(ann.authorName, className).filter { it.isNotBlank() }.joinToString(" · ")
                if (by.isNotEmpty()) Text(by, style = peyvCaptionStyle)
            }
        }
    }
}
