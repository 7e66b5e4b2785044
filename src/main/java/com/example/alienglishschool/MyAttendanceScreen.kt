/*
 * Shows one student's attendance as a summary card with the overall rate and present, late and
 * absent totals, then a card per class, then a card for every record. MyAttendanceScreen works out
 * the student ID, loads that student's records and all classes in an effect, and writes per-class
 * totals and history rows into remembered state. On each recomposition it sums those class totals
 * into the overall figures and shows loading, no-profile, no-records or list content. The private
 * card composables below only render the ClassAttendance or AttendanceRow they are given.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.runtime.CompositionLocalProvider
import kotlin.math.roundToInt

/**
 * With the default empty childId, the screen shows the signed-in user's own attendance; a
 * non-blank childId shows that student instead.
 */
@Composable
fun MyAttendanceScreen(onBack: () -> Unit = {}, childId: String = "") {
    // Per-class counts, sorted by class name; the summary card's totals are summed from this list,
    // not from rows.
    val classTotals = remember { mutableStateOf<List<ClassAttendance>>(emptyList()) }
    // One entry per loaded record, kept in the order the repository returns them, including
    // records whose class is not found.
    val rows = remember { mutableStateOf<List<AttendanceRow>>(emptyList()) }
    // Starts true so the spinner shows until the effect has finished its first load.
    val loading = remember { mutableStateOf(true) }
    // The when block below checks this only after loading, so the no-profile text shows once
    // loading is false.
    val noStudentId = remember { mutableStateOf(false) }

    // Keyed on childId, so the whole load runs again when a different child is passed in.
    LaunchedEffect(childId) {
        // A non-blank childId takes priority; otherwise fall back to the
        // current user's own student ID.
        val user = UserRepository.loadCurrentUser()
        // A null user or a null studentId both become an empty string here, which the check below
        // treats as having no profile.
        val studentId = childId.ifBlank { user?.studentId.orEmpty() }

        // No student record linked: stop loading and show the empty state.
        if (studentId.isEmpty()) {
            noStudentId.value = true
            loading.value = false
            return@LaunchedEffect
        }

        // Cleared so that a new run with a valid ID replaces an earlier no-profile state.
        noStudentId.value = false
        val records = AttendanceRepository.getByStudent(studentId)
        val allClasses = ClassRepository.getAll()
        // Records are grouped by classId, and a group whose class is not in allClasses is dropped
        // by mapNotNull. A status other than present, late or absent is not counted in any bucket.
        // For example, one class with statuses present, late, absent and absent gives present 1,
        // late 1, absent 2.
        classTotals.value = records.groupBy { it.classId }.mapNotNull { (classId, list) ->
            val c = allClasses.find { it.id == classId } ?: return@mapNotNull null
            ClassAttendance(
                schoolClass = c,
                present = list.count { it.status == "present" },
                late = list.count { it.status == "late" },
                absent = list.count { it.status == "absent" }
            )
        }.sortedBy { it.schoolClass.name }
        // Unlike classTotals, no record is dropped here. A record with an unknown class gets an
        // empty class name and a null class.
        rows.value = records.map { record -> AttendanceRow(record, allClasses.find { it.id == record.classId }?.name.orEmpty(), allClasses.find { it.id == record.classId }) }
        loading.value = false
    }

    // Because these sums come from classTotals, records of unknown classes are left out of the
    // summary even though they appear in the history list.
    val present = classTotals.value.sumOf { it.present }
    val late = classTotals.value.sumOf { it.late }
    val absent = classTotals.value.sumOf { it.absent }
    // Late counts as attended, so only absences lower the rate.
    val attended = present + late
    val total = attended + absent
    // For example, present 7, late 1 and absent 2 give 8/10, which is 80. Two attended out of
    // three gives 66.67, which rounds to 67. With no counted sessions the rate is 0, which avoids
    // dividing by zero.
    val percentage = if (total > 0) ((attended.toDouble() / total) * 100).roundToInt() else 0

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(colors = peyvScreenGradient))
    ) {
        // A decorative 300dp radial glow. It is pushed 110dp right and 80dp up from the top-end
        // corner, so part of it lies outside the screen.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .offset(x = 110.dp, y = (-80).dp)
                .size(300.dp)
                .background(
                    brush = Brush.radialGradient(listOf(peyvBlue.copy(alpha = 0.35f), Color.Transparent)),
                    shape = CircleShape
                )
        )
        // The insets keep the header and list clear of the system bars and the on-screen keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) { BackIcon() }
                Text(
                    text = stringResource(R.string.menu_my_attendance),
                    color = peyvHeading,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }
            when {
                // The branches are checked in order, so the spinner takes priority over the empty
                // and no-profile states while the effect is still running.
                loading.value -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = peyvPurple)
                }
                // No student record linked to the account.
                noStudentId.value -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text(
                        text = stringResource(R.string.no_student_profile),
                        color = peyvDim(0.5f),
                        modifier = Modifier.padding(horizontal = 40.dp),
                        textAlign = TextAlign.Center
                    )
                }
                // Linked student with no attendance records yet.
                rows.value.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text(
                        text = stringResource(R.string.no_attendance),
                        color = peyvDim(0.5f),
                        modifier = Modifier.padding(horizontal = 40.dp),
                        textAlign = TextAlign.Center
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 40.dp)
                ) {
                    // The summary card is always the first list item and shows the figures
                    // computed above from classTotals.
                    item {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 14.dp)
                                .shadow(6.dp, RoundedCornerShape(peyvCardRadius)),
                            shape = RoundedCornerShape(peyvCardRadius),
                            colors = CardDefaults.cardColors(containerColor = peyvSurface)
                        ) {
                            Column(Modifier.padding(16.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            text = stringResource(R.string.attendance_rate),
                                            color = peyvDim(0.5f),
                                            fontSize = 11.sp,
                                        )
                                        // Forcing left-to-right keeps the percent sign after the
                                        // number, even when the app runs in a right-to-left
                                        // locale.
                                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                            Text(
                                                text = "$percentage%",
                                                color = attendanceRateColor(percentage),
                                                fontSize = 28.sp,
                                                fontWeight = FontWeight.Bold,
                                            )
                                        }
                                    }
                                    Column(horizontalAlignment = Alignment.End) {
                                        Text(
                                            text = stringResource(R.string.total_sessions),
                                            color = peyvDim(0.5f),
                                            fontSize = 11.sp,
                                        )
                                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                            Text(text = "$total", color = peyvHeading, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                                Spacer(Modifier.height(14.dp))
                                Row {
                                    StudentStat(stringResource(R.string.attendance_present), "$present", statusGreen, Modifier.weight(1f))
                                    StudentStat(stringResource(R.string.attendance_late), "$late", statusOrange, Modifier.weight(1f))
                                    StudentStat(stringResource(R.string.attendance_absent), "$absent", statusRed, Modifier.weight(1f))
                                }
                            }
                        }
                    }
                    // The class section can be empty while history rows exist, when none of the
                    // records match a known class. In that case its header is skipped.
                    if (classTotals.value.isNotEmpty()) {
                        item { ClassSectionHeader() }
                        // The "c-" and "h-" prefixes keep keys unique across both item lists in
                        // the same LazyColumn. Each class appears once here because the totals
                        // were grouped by classId.
                        items(classTotals.value, key = { "c-${it.schoolClass.id}" }) { ca ->
                            ClassAttendanceCard(ca)
                        }
                    }
                    item { HistorySectionHeader() }
                    // Keys come from record.id, so two records with the same id would give
                    // duplicate keys in this list.
                    items(rows.value, key = { "h-${it.record.id}" }) { row ->
                        AttendanceRowCard(row)
                    }
                }
            }
        }
    }
}

/**
 * The auto-mirrored arrow flips direction in right-to-left layouts. It has no content description
 * of its own, so the IconButton gives it no spoken label.
 */
@Composable
private fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)

@Composable
private fun ClassSectionHeader() = SectionLabel(stringResource(R.string.by_class))

@Composable
private fun HistorySectionHeader() = SectionLabel(stringResource(R.string.attendance_history))

// One class: its name and rate, then its present / late / absent counts.
@Composable
private fun ClassAttendanceCard(ca: ClassAttendance) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).shadow(4.dp, RoundedCornerShape(peyvCardRadius)),
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface)
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(ca.schoolClass.name, color = peyvHeading, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Left-to-right is forced for the same reason as the summary rate, so the percent
                // sign stays after the number.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text("${ca.rate}%", color = attendanceRateColor(ca.rate), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(10.dp))
            Row {
                StudentStat(stringResource(R.string.attendance_present), "${ca.present}", statusGreen, Modifier.weight(1f))
                StudentStat(stringResource(R.string.attendance_late), "${ca.late}", statusOrange, Modifier.weight(1f))
                StudentStat(stringResource(R.string.attendance_absent), "${ca.absent}", statusRed, Modifier.weight(1f))
            }
        }
    }
}

// One history record; the card body is AttendanceCardContent.
@Composable
private fun AttendanceRowCard(row: AttendanceRow) {
    // Unlike the summary and class cards, history cards have no shadow and use a smaller bottom
    // gap.
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface)
    ) {
        // The status colour and label are both derived from the record's status string.
        // AttendanceCardContent's result is then invoked with this Card's ColumnScope as its
        // receiver.
        AttendanceCardContent(row, attendanceStatusColor(row.record.status), attendanceStatusLabel(row.record.status))(this)
    }
}
