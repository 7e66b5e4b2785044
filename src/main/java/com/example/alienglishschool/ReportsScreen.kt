/*
 * Shows attendance, grade and payment reports for one school class at a time. On first composition
 * it loads all classes and students once and shows a spinner until both arrive. Tapping a class
 * stores the selection and launches buildReport, which pulls that class's enrollments, attendance,
 * grades and payments and replaces the report list. The class-wide totals are recomputed from that
 * list on every recomposition. The back arrow first returns from a report to the class list, and
 * only leaves the screen when no class is selected.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.runtime.rememberCoroutineScope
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
import kotlinx.coroutines.launch

private val OkGreen: Color @Composable get() = peyvSuccess
private val WarnOrange: Color @Composable get() = peyvWarning
private val BadRed: Color @Composable get() = peyvDanger

@Composable
fun ReportsScreen(onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    // All screen state lives in remember, so it survives recomposition but is rebuilt from scratch
    // whenever the screen re-enters composition.
    val classes = remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    val allStudents = remember { mutableStateOf<List<Student>>(emptyList()) }
    val selectedClass = remember { mutableStateOf<SchoolClass?>(null) }
    val reports = remember { mutableStateOf<List<StudentReport>>(emptyList()) }
    // Starts as true so the spinner covers the first frames until the initial load in the
    // LaunchedEffect below clears it.
    val loading = remember { mutableStateOf(true) }

    // The Unit key makes this run once per entry into composition. Classes load before students,
    // and loading clears only after both have returned.
    LaunchedEffect(Unit) {
        classes.value = ClassRepository.getAll()
        allStudents.value = StudentRepository.getAll()
        loading.value = false
    }

    // Loads enrollments, attendance, grades and payments of a class and builds one report per enrolled student
    suspend fun buildReport(sc: SchoolClass) {
        // Turns the spinner back on, because the when block below checks loading before it checks
        // the selected class.
        loading.value = true
        // Four sequential suspend calls. The payments map holds this class's payments only, looked
        // up by student id below.
        val enrolls = EnrollmentRepository.getByClass(sc.id)
        val allAtt = AttendanceRepository.getByClass(sc.id)
        val allGrades = GradeRepository.getByClass(sc.id)
        val paidMap = PaymentRepository.getAll().filter { it.classId == sc.id }
            .groupBy { it.studentId }.mapValues { v -> v.value.sumOf { p -> p.amount } }

        // Joins each enrollment to the student list loaded at screen entry. mapNotNull drops any
        // enrollment whose student is not in that list.
        reports.value = enrolls.mapNotNull { enr ->
            val st = allStudents.value.find { it.id == enr.studentId }
            if (st == null) return@mapNotNull null
            val sAtt = allAtt.filter { it.studentId == st.id }
            val sGr = allGrades.filter { it.studentId == st.id }
            // Statuses are matched as exact strings. A record with any other status adds to none
            // of the three counts.
            val p = sAtt.count { it.status == "present" }
            val l = sAtt.count { it.status == "late" }
            val ab = sAtt.count { it.status == "absent" }
            // This is the plain mean of the student's scores, and it is null when there are no
            // grades, which the UI shows as "-". For example, scores 80, 90 and 75 give 245 / 3 ≈
            // 81.7.
            val avg: Double? = if (sGr.isEmpty()) null else sGr.sumOf { it.score } / sGr.size
            // A student with no entry in the payments map counts as having paid 0.0.
            val paid = paidMap[st.id] ?: 0.0
            // Full payment needs a positive tuition. With tuition 100, paid 100 gives true and
            // paid 99.5 gives false. With tuition 0 the result is always false.
            val isFull = sc.tuition > 0 && paid >= sc.tuition
            StudentReport(st, p, l, ab, avg, paid, isFull)
        }.sortedBy { it.student.firstName }
        loading.value = false
    }

    val sc = selectedClass.value
    // With no class selected, tuition is 0.0, so every fee figure computed from it is zero.
    val tuition = sc?.tuition ?: 0.0

    val paidTotal = reports.value.sumOf { it.paidAmount }
    // Every report is charged the full class tuition: tuition 50 with 4 reports gives 200.
    val totalFees = tuition * reports.value.size
    // attendanceRate is an Int, so this is integer division and truncates. Rates 90 and 85 give
    // 175 / 2 = 87, not 87.5. An empty list gives 0.
    val avgAttendance = if (reports.value.isEmpty()) 0 else reports.value.sumOf { it.attendanceRate } / reports.value.size
    // This averages the per-student averages, not every grade, and skips students with no grades.
    // If A averages 90 from one grade and B averages 70 from three, the result is 80. It is null
    // when no student has grades.
    val overallAverage = reports.value.mapNotNull { it.average }.let { if (it.isEmpty()) null else it.sum() / it.size }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(peyvScreenGradient))
    ) {
        // Glow orb top-right
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(110.dp, (-80).dp)
                .size(300.dp)
                .background(
                    Brush.radialGradient(listOf(peyvBlue.copy(alpha = 0.35f), Color.Transparent)),
                    CircleShape
                )
        )

        // systemBarsPadding keeps content clear of the status and navigation bars, and imePadding
        // shrinks it when the keyboard is open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // While a report is open, back only clears the selection. The old reports stay in
                // state but are hidden, and picking a class rebuilds them.
                IconButton(onClick = { if (selectedClass.value != null) selectedClass.value = null else onBack() }) {
                    Icon(Icons.Default.ArrowBack, contentDescription = null, tint = peyvHeading)
                }
                // The header shows the selected class's name, or the generic reports title when no
                // class is selected.
                Text(
                    selectedClass.value?.name ?: stringResource(R.string.reports_title),
                    color = peyvHeading,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }

            when {
                // Loading is checked first, so the spinner replaces both the class list and the
                // report while any load runs.
                loading.value -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = peyvPurple)
                }
                selectedClass.value == null -> {
                    // Shown when the initial load returned no classes at all.
                    if (classes.value.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(stringResource(R.string.no_classes), color = peyvDim(0.5f), textAlign = TextAlign.Center)
                        }
                    } else {
                        Text(
                            stringResource(R.string.select_class),
                            color = peyvDim(0.55f),
                            fontSize = 13.sp,
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp)
                        )
                        PeyvLazyColumn(
                            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 40.dp)
                        ) {
                            // Items are keyed by class id. The lambda's sc shadows the outer
                            // selected class. The selection is set before the coroutine starts,
                            // and the coroutine is cancelled if the screen leaves composition.
                            items(classes.value, key = { it.id }) { sc ->
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 5.dp),
                                    shape = RoundedCornerShape(peyvCardRadius),
                                    colors = CardDefaults.cardColors(containerColor = peyvSurface),
                                    onClick = {
                                        selectedClass.value = sc
                                        scope.launch { buildReport(sc) }
                                    }
                                ) {
                                    Column(modifier = Modifier.padding(18.dp)) {
                                        Text(sc.name, color = peyvHeading, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                                        // The teacher part is appended only when the teacher
                                        // string is non-empty, e.g. "Time: 10:00 | Teacher: X".
                                        Text(
                                            "${stringResource(R.string.time)}: ${sc.startTime}" +
                                                if (sc.teacherName.isNotEmpty()) " | ${stringResource(R.string.class_teacher)}: ${sc.teacherName}" else "",
                                            color = peyvPurple,
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    // An empty report list shows "no data". This happens when the class has no
                    // enrollments or none of them matched a loaded student.
                    if (reports.value.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(stringResource(R.string.no_data), color = peyvDim(0.5f), textAlign = TextAlign.Center)
                        }
                    } else {
                        PeyvLazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 30.dp)
                        ) {
                            // The class summary card is the first lazy item, so it scrolls along
                            // with the student cards.
                            item {
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = 14.dp)
                                        .shadow(6.dp, RoundedCornerShape(peyvCardRadius)),
                                    shape = RoundedCornerShape(peyvCardRadius),
                                    colors = CardDefaults.cardColors(containerColor = peyvSurface)
                                ) {
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        Row {
                                            SummaryCell(stringResource(R.string.report_attendance), "$avgAttendance%", rateColor(avgAttendance), Modifier.weight(1f))
                                            // Kotlin's String.format uses the device's default
                                            // locale, so the decimal separator follows that
                                            // locale.
                                            SummaryCell(stringResource(R.string.average), if (overallAverage != null) "%.1f".format(overallAverage) else "-", peyvPurple, Modifier.weight(1f))
                                        }
                                        Spacer(modifier = Modifier.height(14.dp))
                                        Row {
                                            // paidTotal is the sum of every enrolled student's
                                            // payments as returned by the payments map.
                                            SummaryCell(stringResource(R.string.payment_total), formatMoney(paidTotal), OkGreen, Modifier.weight(1f))
                                            // The remaining amount is clamped after summing, so
                                            // one student's overpayment offsets another's debt.
                                            // With tuition 100, A paying 150 and B paying 0, this
                                            // shows 50, while the per-student cards show 0 and
                                            // 100.
                                            SummaryCell(stringResource(R.string.payment_remaining), formatMoney((totalFees - paidTotal).coerceAtLeast(0.0)), BadRed, Modifier.weight(1f))
                                        }
                                    }
                                }
                            }

                            // Cards are keyed by student id. Lazy keys must be unique, so a
                            // student may have only one enrollment in the class.
                            items(reports.value, key = { it.student.id }) { r ->
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 5.dp),
                                    shape = RoundedCornerShape(peyvCardRadius),
                                    colors = CardDefaults.cardColors(containerColor = peyvSurface)
                                ) {
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        Text(r.student.firstName, color = peyvHeading, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                        Spacer(modifier = Modifier.height(10.dp))
                                        Row(modifier = Modifier.fillMaxWidth()) {
                                            MiniStat(stringResource(R.string.attendance_present), "${r.present}", OkGreen, Modifier.weight(1f))
                                            MiniStat(stringResource(R.string.attendance_late), "${r.late}", WarnOrange, Modifier.weight(1f))
                                            MiniStat(stringResource(R.string.attendance_absent), "${r.absent}", BadRed, Modifier.weight(1f))
                                            MiniStat(stringResource(R.string.average), if (r.average != null) "%.1f".format(r.average) else "-", peyvBlue, Modifier.weight(1f))
                                            MiniStat(stringResource(R.string.payment_total), formatMoney(r.paidAmount), OkGreen, Modifier.weight(1f))
                                            // The per-student remaining amount is clamped at zero.
                                            // It is drawn green only when isFullyPaid is true, so
                                            // a zero-tuition class always shows red here.
                                            MiniStat(stringResource(R.string.payment_remaining),
                                                formatMoney((tuition - r.paidAmount).coerceAtLeast(0.0)),
                                                if (r.isPaid) OkGreen else BadRed,
                                                Modifier.weight(1f))
                                        }
                                        Spacer(modifier = Modifier.height(8.dp))
                                        // This full-width bar is tinted by the student's
                                        // attendance rate and carries the percentage in white.
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .background(rateColor(r.attendanceRate), RoundedCornerShape(6.dp))
                                                .padding(vertical = 4.dp),
                                            horizontalArrangement = Arrangement.Center
                                        ) {
                                            Text("${r.attendanceRate}%", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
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
 * A thin private alias so call sites here can pass an Int rate to the shared peyvRateColor
 * mapping.
 */
@Composable
private fun rateColor(rate: Int): Color = peyvRateColor(rate)

/**
 * Stacks a small dim label over a large bold value. The value is forced to left-to-right layout so
 * that figures such as "87%" or money amounts keep their order under a right-to-left locale.
 */
@Composable
private fun SummaryCell(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(label, color = peyvDim(0.5f), fontSize = 11.sp)
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Text(value, color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A centered compact stat with the colored value above a small dim label, sized to share a row
 * equally with its siblings through the caller's weight modifier.
 */
@Composable
private fun MiniStat(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(label, color = peyvDim(0.45f), fontSize = 10.sp)
    }
}
