/*
 * Shows a read-only report for one student or one teacher, picked from a dropdown. Levels,
 * students and teachers load once when the screen opens. Each pick then starts one coroutine that
 * reads the repositories and builds a StudentDossier or a TeacherDossier. StudentDossierBody or
 * TeacherDossierBody draws whichever dossier is set. The kind chips and the picks share the
 * dossier, loading and job state. Every pick or chip press cancels the job that is still running,
 * so only the latest request can write a result. Figure, ClassLine and PersonKindChip are the
 * building blocks that both bodies use.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Person report.
 *
 * Pick one student or one teacher and see their whole picture on a single
 * screen: what they study, attendance, grades, and money. Read-only — the
 * figures are loaded when a person is picked, so there is nothing to enter.
 */
@Composable
fun PersonReportScreen(onBack: () -> Unit = {}) {
    // The scope is tied to this composition, so leaving the screen also cancels any dossier job
    // started from a click handler.
    val scope = rememberCoroutineScope()

    // Kind only chooses which dropdown is shown; the two dossiers are separate states, and each
    // chip or pick clears the other kind's dossier.
    var kind by remember { mutableStateOf(PersonKind.STUDENT) }
    var students by remember { mutableStateOf<List<Student>>(emptyList()) }
    var teachers by remember { mutableStateOf<List<Teacher>>(emptyList()) }
    var levels by remember { mutableStateOf<List<Level>>(emptyList()) }
    var studentDossier by remember { mutableStateOf<StudentDossier?>(null) }
    var teacherDossier by remember { mutableStateOf<TeacherDossier?>(null) }
    // Stays true until the one-time load below finishes, and shows a single skeleton card in place
    // of the dropdown until then.
    var loading by remember { mutableStateOf(true) }
    var loadingDossier by remember { mutableStateOf(false) }
    // Holds the coroutine of the latest pick, so the next pick or a chip press can cancel it
    // before it writes its result.
    var dossierJob by remember { mutableStateOf<Job?>(null) }

    // Runs once per entry into the composition. Levels load first because a student pick passes
    // them to LevelRepository.labelOf. The sorted order matters: each dropdown's options are built
    // from these lists, so an option index from the dropdown is also an index into the same list.
    LaunchedEffect(Unit) {
        levels = LevelRepository.getAll()
        students = StudentRepository.getAll().sortedBy { it.fullName }
        teachers = TeacherRepository.getAll().sortedBy { it.name }
        loading = false
    }

    PeyvScreen(
        title = stringResource(R.string.menu_person_report),
        onBack = onBack,
    ) {
        // One scroll for the selector and the whole dossier.
        Column(Modifier.fillMaxWidth().peyvVerticalScroll()) {
            Spacer(Modifier.height(space8))

            // ---- Who are we looking at ----
            Row(verticalAlignment = Alignment.CenterVertically) {
                PersonKindChip(
                    stringResource(R.string.menu_students),
                    kind == PersonKind.STUDENT,
                    {
                        kind = PersonKind.STUDENT
                        // A cancelled job returns before its own loadingDossier = false, so the
                        // flag is reset here; without this the skeleton would stay up. Pressing
                        // Students while already on Students keeps the student dossier that is
                        // shown.
                        dossierJob?.cancel()
                        loadingDossier = false
                        // Clear the other kind's dossier too, so a stale one
                        // is never shown.
                        teacherDossier = null
                    },
                    Modifier.weight(1f),
                )
                Spacer(Modifier.width(space8))
                PersonKindChip(
                    stringResource(R.string.menu_teachers),
                    kind == PersonKind.TEACHER,
                    {
                        kind = PersonKind.TEACHER
                        dossierJob?.cancel()
                        // The same reset as the Students chip: cancel the pending job, drop the
                        // skeleton, and clear the student dossier so it cannot show under the
                        // Teachers tab.
                        loadingDossier = false
                        studentDossier = null
                    },
                    Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(space12))

            // ---- Selector + body ----
            if (loading) {
                PeyvSkeletonCards(count = 1)
            } else if (kind == PersonKind.STUDENT) {
                // Selection works by index, so onSelect does nothing. The selected text comes from
                // the loaded dossier, so the placeholder shows until the picked student's figures
                // arrive.
                PeyvChoiceDropdown(
                    label = stringResource(R.string.menu_students),
                    options = students.map { it.fullName },
                    selected = studentDossier?.student?.fullName.orEmpty(),
                    onSelect = {},
                    onSelectIndex = { index ->
                        val student = students[index]
                        dossierJob?.cancel()
                        dossierJob = scope.launch {
                            // The flag is set inside the job, so a new pick shows the skeleton
                            // straight away, even while a cancelled earlier pick is still
                            // unwinding.
                            loadingDossier = true
                            teacherDossier = null
                            val classes = ClassRepository.getAll()
                            val enrollments = EnrollmentRepository.getByStudent(student.id)
                            // A set of class ids, so a student enrolled twice in the same class
                            // still matches that class only once; the filter below keeps
                            // ClassRepository's order.
                            val enrolledClasses = enrollments
                                .map { it.classId }
                                .toSet()
                            val allClasses = classes.filter { it.id in enrolledClasses }
                            val attendance = AttendanceRepository.getByStudent(student.id)
                            val grades = GradeRepository.getByStudent(student.id)
                            studentDossier = StudentDossier(
                                student = student,
                                levelLabel = LevelRepository.labelOf(levels, student.levelId),
                                classes = allClasses,
                                present = attendance.count { it.status == "present" },
                                late = attendance.count { it.status == "late" },
                                absent = attendance.count { it.status == "absent" },
                                average = if (grades.isEmpty()) {
                                    null
                                } else {
                                    grades.sumOf { g -> g.score } / grades.size
                                },
                                money = PaymentRepository.summaryFor(student.id, enrollments, classes),
                                placement = PlacementRepository.getForStudent(student.id),
                            // The reads return empty lists once a later pick or chip has cancelled
                            // this job; then nothing is written.
                            ).takeIf { isActive } ?: return@launch
                            // Reached only when the job was not cancelled, because the
                            // return@launch above skips it.
                            loadingDossier = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.person_report_pick),
                )
            } else {
                PeyvChoiceDropdown(
                    label = stringResource(R.string.menu_teachers),
                    options = teachers.map { it.name },
                    selected = teacherDossier?.teacher?.name.orEmpty(),
                    onSelect = {},
                    onSelectIndex = { index ->
                        val teacher = teachers[index]
                        dossierJob?.cancel()
                        dossierJob = scope.launch {
                            // This mirrors the student branch: show the skeleton, clear the other
                            // kind's dossier, then read the data and write it only if the job is
                            // still active.
                            loadingDossier = true
                            studentDossier = null
                            val classes = ClassRepository.getAll()
                            // The earnings object supplies the class count, student count, rate,
                            // earned, paid-out and remaining figures that the teacher body shows.
                            val earnings = TeacherPayoutRepository.earningsFor(teacher.id)
                            teacherDossier = TeacherDossier(
                                teacher = teacher,
                                classes = classes.filter { it.teacherId == teacher.id },
                                earnings = earnings,
                                payouts = TeacherPayoutRepository.getByTeacher(teacher.id),
                            // The reads return empty lists once a later pick or chip has cancelled
                            // this job; then nothing is written.
                            ).takeIf { isActive } ?: return@launch
                            loadingDossier = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.person_report_pick),
                )
            }

            Spacer(Modifier.height(space16))

            // The skeleton replaces the body while a job runs. The elvis chain works because each
            // body call returns Unit, which is non-null, so the empty state appears only when both
            // dossiers are null.
            if (loadingDossier) {
                PeyvSkeletonCards(count = 3)
            } else {
                studentDossier?.let { StudentDossierBody(it) }
                    ?: teacherDossier?.let { TeacherDossierBody(it) }
                    ?: PeyvEmptyState(
                        icon = Icons.Outlined.Groups,
                        message = stringResource(R.string.person_report_pick),
                        modifier = Modifier.fillMaxWidth(),
                    )
            }

            Spacer(Modifier.height(space32))
        }
    }
}

/**
 * Draws a student's dossier as four stacked sections: an identity card with a level chip, study
 * figures, money figures with a progress bar, and one card per enrolled class.
 */
@Composable
private fun StudentDossierBody(dossier: StudentDossier) {
    // ---- 1. Who they are ----
    PeyvCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    dossier.student.fullName,
                    // The card's title face.
                    style = peyvCardTitleStyle,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                // The phone line is skipped when the phone is empty. It is forced left-to-right so
                // its digits keep their order in a right-to-left layout.
                if (dossier.student.phone.isNotEmpty()) {
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Text(peyvNumerals(dossier.student.phone), style = peyvCaptionStyle)
                    }
                }
            }
            // A blank level label shows the "no level" text in the warning colour instead of an
            // empty chip.
            PeyvChip(
                if (dossier.levelLabel.isBlank()) stringResource(R.string.level_none) else dossier.levelLabel,
                color = if (dossier.levelLabel.isBlank()) peyvWarning else peyvPurple,
            )
        }
        // A pending placement is said in words under the card.
        dossier.placement?.let { p ->
            if (!p.isPlaced) {
                Spacer(Modifier.height(space8))
                Text(stringResource(R.string.person_report_awaiting_placement), style = peyvCaptionStyle)
            }
        }
    }

    Spacer(Modifier.height(space12))

    // ---- 2. Studies — attendance and grades ----
    PeyvSectionHeader(stringResource(R.string.person_report_study))
    PeyvCard(Modifier.fillMaxWidth()) {
        // Three numbers a student should see at a glance.
        Row(verticalAlignment = Alignment.Top) {
            // The same attendance rate drives both the text and its colour through peyvRateColor.
            Figure(
                label = stringResource(R.string.attendance_rate),
                value = "${peyvNumerals(dossier.attendanceRate)}%",
                tone = peyvRateColor(dossier.attendanceRate),
                modifier = Modifier.weight(1f),
            )
            Figure(
                label = stringResource(R.string.average),
                value = dossier.average?.let { peyvNumerals(it.roundToInt()) } ?: "-",
                tone = dossier.average?.let { peyvRateColor(it.roundToInt()) } ?: peyvInkFaint,
                modifier = Modifier.weight(1f),
            )
            Figure(
                label = stringResource(R.string.total_sessions),
                value = peyvNumerals(dossier.sessions),
                tone = peyvInk,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(space12))
        // The breakdown behind the attendance rate.
        Row(verticalAlignment = Alignment.Top) {
            Figure(stringResource(R.string.attendance_present), peyvNumerals(dossier.present), peyvSuccess, Modifier.weight(1f))
            Figure(stringResource(R.string.attendance_late), peyvNumerals(dossier.late), peyvWarning, Modifier.weight(1f))
            Figure(stringResource(R.string.attendance_absent), peyvNumerals(dossier.absent), peyvDanger, Modifier.weight(1f))
        }
    }

    Spacer(Modifier.height(space12))

    // ---- 3. Money ----
    PeyvSectionHeader(stringResource(R.string.person_report_money))
    PeyvCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.Top) {
            Figure(stringResource(R.string.payment_total), formatMoney(dossier.money.due), peyvInk, Modifier.weight(1f))
            Figure(stringResource(R.string.payment_paid), formatMoney(dossier.money.paid), peyvSuccess, Modifier.weight(1f))
            // Any amount still owed is shown in red; zero or below is shown as settled in green.
            Figure(
                stringResource(R.string.payment_remaining),
                formatMoney(dossier.money.remaining),
                if (dossier.money.remaining > 0) peyvDanger else peyvSuccess,
                Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(space12))
        // The bar's colour follows isSettled rather than the remaining figure above.
        PeyvProgressBar(
            progress = dossier.money.progress,
            modifier = Modifier.fillMaxWidth(),
            color = if (dossier.money.isSettled) peyvSuccess else peyvPurple,
        )
    }

    Spacer(Modifier.height(space12))

    // ---- 4. Their classes ----
    PeyvSectionHeader(stringResource(R.string.menu_classes))
    // A student with no classes gets a single card with the empty message instead of an empty
    // section.
    if (dossier.classes.isEmpty()) {
        PeyvCard(Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.no_classes), style = peyvCaptionStyle)
        }
    } else {
        dossier.classes.forEach { sc ->
            ClassLine(sc)
        }
    }
}

/**
 * Draws a teacher's dossier in the same four-section layout as a student's: identity and contact,
 * teaching counts and rate, earnings with up to five payouts, and one card per class taught.
 */
@Composable
private fun TeacherDossierBody(dossier: TeacherDossier) {
    // ---- 1. Who ----
    PeyvCard(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            Text(
                dossier.teacher.name,
                style = peyvCardTitleStyle,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Only the non-empty fields are joined. Both give "phone  ·  email", only one
                // gives that field alone, and neither gives an empty string, so no line is drawn.
                val contact = listOf(dossier.teacher.phone, dossier.teacher.email).filter { it.isNotEmpty() }
                    .joinToString("  \u00b7  ")
                if (contact.isNotEmpty()) Text(peyvNumerals(contact), style = peyvCaptionStyle)
            }
        }
    }

    Spacer(Modifier.height(space12))

    // ---- 2. Teaches ----
    PeyvSectionHeader(stringResource(R.string.person_report_study))
    PeyvCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.Top) {
            // All three teaching figures come from the earnings object, not from counting the
            // classes in this dossier.
            Figure(stringResource(R.string.menu_classes), peyvNumerals(dossier.earnings.classCount), peyvInk, Modifier.weight(1f))
            Figure(stringResource(R.string.students_count), peyvNumerals(dossier.earnings.studentCount), peyvInk, Modifier.weight(1f))
            Figure(
                stringResource(R.string.person_report_rate),
                formatMoney(dossier.earnings.ratePerStudent),
                peyvInkMuted,
                Modifier.weight(1f),
            )
        }
    }

    Spacer(Modifier.height(space12))

    // ---- 3. Money ----
    PeyvSectionHeader(stringResource(R.string.person_report_money))
    PeyvCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.Top) {
            Figure(stringResource(R.string.person_report_earned), formatMoney(dossier.earnings.earned), peyvInk, Modifier.weight(1f))
            Figure(stringResource(R.string.person_report_paid_out), formatMoney(dossier.earnings.paidOut), peyvSuccess, Modifier.weight(1f))
            Figure(
                stringResource(R.string.payment_remaining),
                formatMoney(dossier.earnings.remaining),
                if (dossier.earnings.remaining > 0) peyvWarning else peyvSuccess,
                Modifier.weight(1f),
            )
        }
        if (dossier.payouts.isNotEmpty()) {
            Spacer(Modifier.height(space12))
            // Lists at most the first five payouts, in the order getByTeacher returned them, as a
            // date and amount on each row.
            dossier.payouts.take(5).forEach { p ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = space4),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(peyvDisplayDate(p.date), Modifier.weight(1f), style = peyvCaptionStyle)
                    Text(formatMoney(p.amount), style = peyvBodyStrongStyle)
                }
            }
        }
    }

    Spacer(Modifier.height(space12))

    // ---- 4. Their classes ----
    PeyvSectionHeader(stringResource(R.string.menu_classes))
    if (dossier.classes.isEmpty()) {
        PeyvCard(Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.no_classes), style = peyvCaptionStyle)
        }
    } else {
        dossier.classes.forEach { sc ->
            ClassLine(sc)
        }
    }
}

/** One class as a card: name, days and, when set, its time span. */
@Composable
private fun ClassLine(cls: SchoolClass) {
    // The bottom padding separates the cards when several classes are stacked one after another.
    PeyvCard(Modifier.fillMaxWidth().padding(bottom = space8)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    cls.name,
                    style = peyvBodyStrongStyle,
                    maxLines = 1,
                )
                // Each day is turned into its label and joined with the localized comma and a
                // space. An empty day list gives an empty string, so the line is skipped.
                val days = cls.days.map { dayLabel(it) }.joinToString(peyvComma() + " ")
                if (days.isNotEmpty()) Text(days, style = peyvCaptionStyle)
            }
            // The time appears only when a start time is set. The end time is shown as it is and
            // is forced left-to-right, so the range reads start to end.
            if (cls.startTime.isNotEmpty()) {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        peyvNumerals("${cls.startTime} - ${cls.endTime}"),
                        style = peyvMicroStyle,
                    )
                }
            }
        }
    }
}

/** One headline number in a report: a single emphasised value over a caption.
 *  `value` is shown as given — callers pre-format it (numerals and `%`
 *  included); it is laid out left-to-right. */
@Composable
private fun Figure(
    label: String,
    value: String,
    tone: Color,
    modifier: Modifier = Modifier,
) {
    // The value is laid out left-to-right so digits and a trailing % keep their order in a
    // right-to-left layout. It stays on one line and is cut with an ellipsis, with the caption
    // below.
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Text(
                value,
                style = peyvBodyStrongStyle.copy(color = tone),
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
        Text(label, style = peyvMicroStyle)
    }
}

/** A chip that switches between the two report kinds. */
@Composable
private fun PersonKindChip(
    text: String,
    on: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clip comes before background and the ripple, so both the colour and the touch ripple follow
    // the rounded shape; heightIn keeps at least the minimum touch height.
    Box(
        modifier = modifier
            // Full touch-target height.
            .heightIn(min = peyvMinTouch)
            .clip(RoundedCornerShape(peyvChipRadius))
            .background(if (on) peyvPurple else peyvSurfaceMuted)
            .peyvRipple(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The selected chip uses bold text in the on-accent colour to contrast with the purple
        // fill; the unselected chip uses plain body text on the muted surface.
        Text(
            text,
            style = if (on) peyvBodyStrongStyle.copy(color = peyvOnAccent) else peyvBodyStyle,
            overflow = TextOverflow.Ellipsis, maxLines = 1,
        )
    }
}
