/*
 * Shows student progress either for one child, when childId is set, or for a class picked from a
 * list of classes. A LaunchedEffect keyed on childId does the first load. Taps on a class run
 * buildForClass on a remembered coroutine scope, and that call fills progressRows. Each row is
 * drawn by ProgressCard, which uses verdictOf to turn the overall percent into a label and tone.
 * Metric and Percent draw the numbers left-to-right.
 */
package com.example.alienglishschool

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.FolderOff
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// Overall percent → verdict label and tone.
@Composable
private fun verdictOf(value: Int?): Pair<String, Color> = when {
    // Checks run top-down, so the lower bounds act as ranges: 80 gives good, 60 gives fair, 49
    // gives weak. A null overall gives the empty label in the ghost tone.
    value == null -> stringResource(R.string.progress_empty) to peyvInkGhost
    value >= 75 -> stringResource(R.string.progress_good)    to peyvSuccess
    value >= 50 -> stringResource(R.string.progress_fair)    to peyvWarning
    else        -> stringResource(R.string.progress_weak)    to peyvDanger
}

@Composable
fun ProgressScreen(
    onBack: () -> Unit = {},
    childId: String = ""
) {
    // The scope survives recomposition and is used by class-card clicks to run the suspend
    // buildForClass outside composition.
    val scope         = rememberCoroutineScope()
    var classes       by remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    var selectedClass by remember { mutableStateOf<SchoolClass?>(null) }
    var progressRows  by remember { mutableStateOf<List<ProgressRow>>(emptyList()) }
    // Starts true so the skeleton shows instead of the empty state before the first load ends.
    var isLoading     by remember { mutableStateOf(true) }

    // Runs again whenever childId changes. A blank id loads the class picker, and any other id
    // loads that one child's row.
    LaunchedEffect(childId) {
        isLoading = true
        // Awaited before either branch reads repositories, and the blank branch reads
        // PeyvSession.current right after it.
        UserRepository.loadCurrentUser()
        if (childId.isBlank()) {
            val user       = PeyvSession.current
            val allClasses = ClassRepository.getAll()
            // Only classes that visibleClasses allows for this user reach the picker.
            classes        = PeyvPermissions.visibleClasses(user, allClasses)
            isLoading      = false
        } else {
            // Single child's progress card.
            val student     = StudentRepository.getById(childId)
            // Attendance is counted by exact status strings, so a record with any other status
            // falls into none of the three counts.
            val attendances = AttendanceRepository.getByStudent(childId)
            val grades      = GradeRepository.getByStudent(childId)
            // If the student is not found, progressRows ends up empty and the screen shows the
            // empty state rather than a card.
            progressRows    = listOfNotNull(
                student?.let {
                    ProgressRow(
                        student         = it,
                        present         = attendances.count { a -> a.status == "present" },
                        late            = attendances.count { a -> a.status == "late" },
                        absent          = attendances.count { a -> a.status == "absent" },
                        marks           = grades
                    )
                }
            )
            // isLoading is cleared only after progressRows is set, so the card list never flashes
            // an empty state first.
            isLoading = false
        }
    }

    // A local suspend function, so it reads and writes the screen's state directly. selectedClass
    // is set before loading, so the title switches to the class name while the skeleton shows.
    suspend fun buildForClass(sc: SchoolClass) {
        isLoading     = true
        selectedClass = sc

        val enrollments = EnrollmentRepository.getByClass(sc.id)
        // Held as a set for membership tests, so a student enrolled twice still gets one row.
        val studentIds  = enrollments.map { it.studentId }.toSet()
        // Enrolled students missing from visibleToMe are dropped, so a class can show fewer rows
        // than it has enrollments.
        val students    = StudentRepository.visibleToMe().filter { it.id in studentIds }
        val attendances = AttendanceRepository.getByClass(sc.id)
        val grades      = GradeRepository.getByClass(sc.id)

        // Each student's attendance and grades are picked out of the class-wide lists by
        // studentId. Rows are then sorted by first name.
        progressRows = students.map { s ->
            val a = attendances.filter { it.studentId == s.id }
            ProgressRow(
                student      = s,
                present      = a.count { it.status == "present" },
                late         = a.count { it.status == "late" },
                absent       = a.count { it.status == "absent" },
                marks        = grades.filter { it.studentId == s.id }
            )
        }.sortedBy { it.student.firstName }

        // Cleared last, so the skeleton stays until progressRows holds the new class.
        isLoading = false
    }

    // The first back press from a class view clears selectedClass and returns to the picker, and
    // only the next press calls onBack. The old progressRows stay set but are hidden by the branch
    // below.
    PeyvScreen(
        title = selectedClass?.name ?: stringResource(R.string.menu_progress),
        onBack = {
            if (selectedClass != null) selectedClass = null
            else onBack()
        }
    ) {
        // Order matters: loading wins over everything, then a child or picked class, and only then
        // the class picker.
        when {
            // Shimmer placeholders while loading.
            isLoading -> PeyvSkeletonCards(count = 5)

            // A child or a picked class → student progress.
            childId.isNotBlank() || selectedClass != null -> when {
                // Covers an unknown child and a class with no visible enrolled students alike.
                progressRows.isEmpty() -> PeyvEmptyState(
                    icon    = Icons.Outlined.BarChart,
                    message = stringResource(R.string.progress_empty),
                    modifier = Modifier.weight(1f).fillMaxWidth()
                )
                else -> LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(bottom = peyvListBottomSpace)
                ) {
                    // Rows are keyed by student id, which the enrollment set and the single-child
                    // list keep unique.
                    items(progressRows, key = { it.student.id }) { ProgressCard(it) }
                }
            }

            // No child and no class picked yet: class picker.
            classes.isEmpty() -> PeyvEmptyState(
                icon    = Icons.Outlined.FolderOff,
                message = stringResource(R.string.no_classes),
                modifier = Modifier.weight(1f).fillMaxWidth()
            )
            else -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = peyvListBottomSpace)
            ) {
                // Each tap starts buildForClass for that class on the screen's scope.
                items(classes, key = { it.id }) { sc ->
                    PeyvCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = peyvCardGap)
                            .clickable { scope.launch { buildForClass(sc) } }
                    ) {
                        Text(
                            text       = sc.name,
                            color      = peyvInk,
                            fontSize   = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun ProgressCard(row: ProgressRow) {
    // When overall is null, the header shows no percent and the verdict uses the empty label.
    val overall = row.overall
    val (verdict, verdictColor) = verdictOf(overall)

    PeyvCard(
        modifier      = Modifier
            .fillMaxWidth()
            .padding(bottom = peyvCardGap)
    ) {
        // Header: bubble + name + verdict, overall percent to the end.
        Row(
            verticalAlignment   = Alignment.CenterVertically
        ) {
            // The avatar takes the verdict colour. take(1) on an empty first name yields an empty
            // string.
            PeyvAvatar(initials = row.student.firstName.take(1), color = verdictColor)
            Spacer(Modifier.width(space12))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text       = row.student.fullName,
                    color      = peyvInk,
                    fontSize   = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text     = verdict,
                    color    = verdictColor,
                    fontSize = 12.sp
                )
            }
            // A null overall skips the percent entirely rather than showing a dash as Metric does.
            overall?.let { Percent(it, size = 20.sp, tone = verdictColor) }
        }

        Spacer(Modifier.height(space12))
        PeyvHairline()
        Spacer(Modifier.height(space12))

        // Stats grid.
        Row(
            modifier            = Modifier.fillMaxWidth(),
            verticalAlignment   = Alignment.Top
        ) {
            // A null rate renders as a dash, as handled in Metric.
            Metric(
                label    = stringResource(R.string.progress_attendance_rate),
                value    = row.attendanceRate,
                modifier = Modifier.weight(1f)
            )
            Metric(
                label    = stringResource(R.string.progress_average),
                value    = row.averagePercent,
                modifier = Modifier.weight(1f)
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text     = stringResource(R.string.progress_exams_taken),
                    color    = peyvInkFaint,
                    fontSize = 11.sp
                )
                // The exam count reuses Percent with an empty suffix, so it gets the same bold,
                // left-to-right number styling without a percent sign.
                Percent(value = row.marks.size, size = 16.sp, tone = peyvInk, suffix = "")
            }
        }

        // The bar appears only when there is an attendance rate. For example, 85 gives progress
        // 0.85 in the verdict colour.
        row.attendanceRate?.let {
            Spacer(Modifier.height(space12))
            PeyvProgressBar(
                progress = it / 100f,
                color    = verdictColor
            )
        }
    }
}

// —— metric tile ————————————————————————————————————————————————
@Composable
private fun Metric(label: String, value: Int?, modifier: Modifier = Modifier) {
    // A shared label-over-value tile. The caller's modifier carries the weight that gives each
    // tile an equal third.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        Text(label, color = peyvInkFaint, fontSize = 11.sp)
        // A missing value shows a ghost-toned dash instead of a number.
        if (value == null) {
            Text("-", color = peyvInkGhost, fontSize = 16.sp)
        } else {
            Percent(value = value, size = 16.sp, tone = peyvInk)
        }
    }
}

// —— numeric percent chip ———————————————————————————————————————
@Composable
private fun Percent(
    value: Int,
    size: TextUnit,
    tone: Color,
    suffix: String = "%"
) {
    // Numbers are laid out LTR so digits keep their order in RTL layouts.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // The suffix is joined before peyvNumerals runs, so 85 becomes "85%" and then passes
        // through peyvNumerals.
        Text(
            text       = peyvNumerals("$value$suffix"),
            color      = tone,
            fontSize   = size,
            fontWeight = FontWeight.Bold
        )
    }
}
