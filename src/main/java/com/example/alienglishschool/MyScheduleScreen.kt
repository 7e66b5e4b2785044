/*
 * Builds a weekly class timetable for a teacher or a student, plus a short list of upcoming exams.
 * A single LaunchedEffect keyed on childId loads the user, classes, levels and enrollments, then
 * writes remembered state. That state is days (weekday to sorted entries), exams and the loading
 * and linked flags. The layout below only reads that state and shows exactly one of four views:
 * spinner, no-profile message, not-enrolled message or the scrolling list. ExamStrip draws each
 * exam card at the top of that list.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Day-grouped weekly schedule. [childId] non-blank shows that student's schedule. */
@Composable
fun MyScheduleScreen(onBack: () -> Unit = {}, childId: String = "") {
    // Each pair is a weekday key from ClassRepository.WEEK_DAYS and that day's entries; days with
    // no classes are left out.
    var days by remember { mutableStateOf<List<Pair<String, List<ScheduleEntry>>>>(emptyList()) }
    var exams by remember { mutableStateOf<List<Exam>>(emptyList()) }
    // Starts true so the first frame shows the spinner instead of flashing the not-enrolled
    // message before the effect has finished.
    var loading by remember { mutableStateOf(true) }
    // Goes false only when no student id can be resolved, which separates "no student profile"
    // from "profile with no classes".
    var linked by remember { mutableStateOf(true) }
    var isTeacher by remember { mutableStateOf(false) }

    // Changing childId cancels the running effect and starts a new one; loading and linked are
    // reset first so flags from the previous child don't linger.
    LaunchedEffect(childId) {
        loading = true
        linked = true
        val user = UserRepository.loadCurrentUser()
        // With a null user the role check is false, so the code falls through to the student path,
        // where the id resolves to "" and the screen shows as unlinked.
        isTeacher = user?.role == "teacher"
        val allClasses = ClassRepository.getAll()
        val levels = LevelRepository.getAll()
        // The teacher branch applies only when childId is blank, so a teacher who passes a childId
        // sees that student's classes. The non-blank check stops classes with a blank teacherId
        // from matching a user whose teacherId is also blank.
        val classes: List<SchoolClass> = when {
            // Teacher viewing their own classes
            childId.isBlank() && isTeacher ->
                allClasses.filter { it.teacherId.isNotBlank() && it.teacherId == user?.teacherId }
            else -> {
                // An explicit childId wins: childId "c3" gives "c3", while childId "" with a user
                // studentId of "s7" gives "s7".
                val studentId = if (childId.isNotBlank()) childId else (user?.studentId ?: "")
                // This early return skips the days and exams assignments, so they keep earlier
                // values; the !linked view hides them.
                if (studentId.isEmpty()) { linked = false; loading = false; return@LaunchedEffect }
                // Enrollments whose classId matches no loaded class are dropped by mapNotNull
                // rather than failing.
                EnrollmentRepository.getByStudent(studentId)
                    .mapNotNull { e -> allClasses.find { it.id == e.classId } }
            }
        }
        // Each level label is resolved against the levels list fetched once above.
        val entries = classes.map { sc ->
            ScheduleEntry(sc, sc.teacherName, LevelRepository.labelOf(levels, sc.levelId))
        }
        // A class that meets on several days appears under each of them. For example, class A on
        // sat and mon at 10:00 and class B on sat at 08:00 give sat = [B, A] and mon = [A].
        days = ClassRepository.WEEK_DAYS.mapNotNull { day ->
            val dayEntries = entries.filter { it.schoolClass.days.contains(day) }
                .sortedBy { it.schoolClass.startTime }
            if (dayEntries.isEmpty()) null else day to dayEntries
        }
        // Up to 5 upcoming exams of these classes, from today on
        exams = ExamRepository.upcomingForClasses(
            classes.map { it.id }, AttendanceRepository.today(), 5
        )
        // Cleared last, so the list appears only after both days and exams have been assigned.
        loading = false
    }

    // Screen-wide vertical gradient; the Box after it is a decorative radial glow pushed partly
    // off the top-right corner by the offset.
    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(peyvScreenGradient))) {
        Box(
            modifier = Modifier.align(Alignment.TopEnd).offset(x = 110.dp, y = (-80).dp).size(300.dp)
                .background(Brush.radialGradient(listOf(peyvBlue.copy(alpha = 0.35f), Color.Transparent)), CircleShape)
        )
        // The system bar and IME insets keep the header and list clear of the status bar,
        // navigation bar and keyboard.
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    // The auto-mirrored icon points the correct way in right-to-left layouts.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
                // isTeacher reflects the logged-in user, so a teacher viewing a child's schedule
                // still gets the teacher title.
                Text(
                    stringResource(if (isTeacher) R.string.menu_teacher_schedule else R.string.menu_my_schedule),
                    modifier = Modifier.padding(start = 4.dp),
                    color = peyvHeading, fontSize = 22.sp, fontWeight = FontWeight.Bold
                )
            }
        when {
            // Branch order matters: loading hides everything, then an unlinked profile, then the
            // empty case.
            loading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = peyvPurple)
            }
            !linked -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.no_student_profile),
                    color = peyvDim(0.5f), textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 40.dp))
            }
            // Exams are shown only in the list branch, so when no weekday has a class the
            // not-enrolled message appears even if exams exist.
            days.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.not_enrolled),
                    color = peyvDim(0.5f), textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 40.dp))
            }
            else -> LazyColumn(modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 40.dp)) {
                if (exams.isNotEmpty()) {
                    item(key = "exams-header") { SectionLabel("امتحانهای پیش رو") }
                    // The "exam-", "day-" and day-classId key prefixes keep every LazyColumn key
                    // distinct across the exam and day sections.
                    items(count = exams.size, key = { index -> "exam-" + exams[index].id }) { index ->
                        ExamStrip(exams[index])
                    }
                }
                days.forEach { (day, dayEntries) ->
                    item(key = "day-$day") { SectionLabel(dayLabel(day)) }
                    // The key includes the day because one class id appears once under each day it
                    // meets.
                    items(count = dayEntries.size, key = { index -> day + "-" + dayEntries[index].schoolClass.id }) { index: Int ->
                        val entry = dayEntries[index]
                        val sc = entry.schoolClass
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
                                .shadow(6.dp, RoundedCornerShape(peyvCardRadius)),
                            shape = RoundedCornerShape(peyvCardRadius),
                            colors = CardDefaults.cardColors(containerColor = peyvSurface)
                        ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(sc.name, color = peyvHeading, fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            // Forcing left-to-right keeps "start - end" in reading order inside a
                            // right-to-left layout.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                Surface(shape = RoundedCornerShape(peyvRadiusSmall), color = peyvBlue.copy(alpha = 0.18f)) {
                                    Text("${sc.startTime} - ${sc.endTime}",
                                        color = peyvHeading, fontSize = 12.sp,
                                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
                                }
                            }
                        }
                        // The spacer and chip row are added only when at least one of level,
                        // teacher or room has text, so cards without metadata stay compact.
                        if (entry.teacherName.isNotEmpty() || sc.room.isNotEmpty() || entry.levelLabel.isNotEmpty()) {
                            Spacer(Modifier.height(10.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Chips appear in the order level, teacher, room; each of the
                                // first two adds its own trailing gap, so no gap is left when a
                                // later chip is absent.
                                if (entry.levelLabel.isNotEmpty()) {
                                    Surface(shape = RoundedCornerShape(peyvRadiusSmall), color = peyvPurple.copy(alpha = 0.15f)) {
                                        Text(entry.levelLabel, color = peyvHeading, fontSize = 12.sp,
                                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
                                    }
                                    Spacer(Modifier.width(8.dp))
                                }
                                if (entry.teacherName.isNotEmpty()) {
                                    Surface(shape = RoundedCornerShape(peyvRadiusSmall), color = peyvDim(0.08f)) {
                                        Text(entry.teacherName, color = peyvHeading, fontSize = 12.sp,
                                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
                                    }
                                    Spacer(Modifier.width(8.dp))
                                }
                                if (sc.room.isNotEmpty()) {
                                    Surface(shape = RoundedCornerShape(peyvRadiusSmall), color = peyvBlue.copy(alpha = 0.15f)) {
                                        Text(sc.room, color = peyvHeading, fontSize = 12.sp,
                                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
                                    }
                                }
                            }
                        }
                        }
                    }
                    }
                }
            }
        }
        }
    }
}

/**
 * Draws one exam as a card with its title and formatted date on the left, and a left-to-right
 * start-time chip on the right when a time is set.
 */
@Composable
private fun ExamStrip(exam: Exam) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
            .shadow(4.dp, RoundedCornerShape(peyvCardRadius)),
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(exam.title, color = peyvHeading, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(peyvDisplayDate(exam.date), color = peyvDim(0.5f), fontSize = 12.sp)
            }
            // With an empty startTime no chip is drawn, and the weighted text column fills the
            // whole row.
            if (exam.startTime.isNotEmpty()) {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Surface(shape = RoundedCornerShape(peyvRadiusSmall), color = peyvWarning.copy(alpha = 0.18f)) {
                        Text(exam.startTime, color = peyvHeading, fontSize = 12.sp,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
                    }
                }
            }
        }
    }
}
