/*
 * A two-step attendance screen: it loads the current user and the classes they may see, then, once
 * a class is picked, shows its enrolled students with today's attendance and buttons to check in,
 * check out or mark absent. CheckInScreen keeps all state in remembered Compose state. Each button
 * launches a coroutine that writes through AttendanceRepository, reloads the day's records and
 * then clears the busy marker. CheckRow works out a row's status from one Attendance record and
 * offers only the actions that fit it, using clockOf for the times.
 */
package com.example.alienglishschool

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
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material.icons.outlined.FolderOff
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

// Formats epoch milliseconds as an HH:mm clock in Peyv numerals; unset times give "".
private fun clockOf(millis: Long): String {
    // A zero or negative value means no time was recorded, so the epoch itself is never shown as a
    // clock.
    if (millis <= 0) return ""
    // Locale.US keeps the digits ASCII so peyvNumerals gets predictable input; no time zone is
    // set, so the device default zone applies.
    val c = SimpleDateFormat("HH:mm", Locale.US).format(Date(millis))
    return peyvNumerals(c)
}

@Composable
fun CheckInScreen(onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    var me by remember { mutableStateOf<AppUser?>(null) }
    var classes by remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    var selected by remember { mutableStateOf<SchoolClass?>(null) }
    var students by remember { mutableStateOf<List<Student>>(emptyList()) }
    var attendance by remember { mutableStateOf<List<Attendance>>(emptyList()) }
    // Starts true so skeleton cards show until the first load ends; openRoster sets it again for
    // each class it opens.
    var loading by remember { mutableStateOf(true) }
    // Id of the student whose row is currently being saved; "" when idle.
    var busyId by remember { mutableStateOf("") }
    // Captured once, so every mark and reload on this screen uses the same session date.
    val today = remember { AttendanceRepository.today() }

    // The Unit key runs this once when the screen enters composition; the class list comes from
    // PeyvPermissions.visibleClasses applied to all classes.
    LaunchedEffect(Unit) {
        val user = UserRepository.loadCurrentUser()
        me = user
        classes = PeyvPermissions.visibleClasses(user, ClassRepository.getAll())
        loading = false
    }

    // Sets selected before loading so the header switches to the class name at once while
    // skeletons cover the fetch.
    suspend fun openRoster(sc: SchoolClass) {
        loading = true
        selected = sc
        // The roster is the overlap of enrollments and students visible to this user, e.g.
        // enrolled {a,b,c} and visible {b,c,d} give b and c, sorted by first name.
        val ids = EnrollmentRepository.getByClass(sc.id).map { it.studentId }.toSet()
        students = StudentRepository.visibleToMe().filter { it.id in ids }
            .sortedBy { it.firstName }
        attendance = AttendanceRepository.getForSession(sc.id, today)
        loading = false
    }

    // Reloads only attendance, not the roster, and does nothing when no class is selected.
    suspend fun refreshToday() {
        selected?.let { sc -> attendance = AttendanceRepository.getForSession(sc.id, today) }
    }

    val header = selected?.name ?: stringResource(R.string.menu_checkin)

    // Back first clears selected to return to the class picker; only from the picker does it call
    // onBack.
    PeyvScreen(
        title = header,
        onBack = { if (selected != null) selected = null else onBack() },
    ) {
        // Loading is checked first, so neither step renders while a fetch is in progress.
        if (loading) {
            PeyvSkeletonCards(count = 5)
        } else if (selected == null) {
            // ── Step 1: class picker ──
            if (classes.isEmpty()) {
                PeyvEmptyState(icon = Icons.Outlined.FolderOff,
                    message = stringResource(R.string.no_classes),
                    modifier = Modifier.weight(1f).fillMaxWidth())
            } else {
                Text(stringResource(R.string.check_hint),
                    modifier = Modifier.padding(bottom = peyvCardGap),
                    color = peyvInkFaint, fontSize = 12.sp)
                LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(bottom = peyvListBottomSpace),
                ) {
                    // Class ids are the list keys; a tap launches openRoster in the screen's
                    // scope.
                    items(classes, key = { it.id }) { sc ->
                        PeyvCard(Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
                            onClick = { scope.launch { openRoster(sc) } }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                PeyvAvatar(sc.name)
                                Spacer(Modifier.width(space12))
                                Column(Modifier.weight(1f)) {
                                    Text(sc.name, color = peyvInk,
                                        fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                }
            }
        } else if (students.isEmpty()) {
            // ── Step 2: the roster, marked by one tap at a time ──
            PeyvEmptyState(icon = Icons.Outlined.EventBusy,
                message = stringResource(R.string.no_enrollments),
                modifier = Modifier.weight(1f).fillMaxWidth())
        } else {
            Text(stringResource(R.string.check_hint),
                modifier = Modifier.padding(bottom = peyvCardGap),
                color = peyvInkFaint, fontSize = 12.sp)

            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = peyvListBottomSpace),
            ) {
                items(students, key = { it.id }) { st ->
                    CheckRow(
                        student = st,
                        attendance = attendance.firstOrNull { it.studentId == st.id },
                        busy = busyId == st.id,
                        onCheckIn = {
                            scope.launch {
                                // selected is read again when the coroutine runs, so a tap made
                                // just before backing out of the class writes nothing.
                                val sc = selected ?: return@launch
                                // busyId holds one id, so only the most recently tapped row shows
                                // a loading button.
                                busyId = st.id
                                AttendanceRepository.markCheckIn(sc.id, sc.name, st.id, st.fullName, today)
                                refreshToday()
                                // Cleared only after refreshToday, so the spinner stays until the
                                // new status is on screen.
                                busyId = ""
                            }
                        },
                        onCheckOut = {
                            scope.launch {
                                // Same sequence as check-in, with markCheckOut.
                                val sc = selected ?: return@launch
                                busyId = st.id
                                AttendanceRepository.markCheckOut(sc.id, sc.name, st.id, st.fullName, today)
                                refreshToday()
                                busyId = ""
                            }
                        },
                        onAbsent = {
                            scope.launch {
                                // Same sequence again, with markAbsent.
                                val sc = selected ?: return@launch
                                busyId = st.id
                                AttendanceRepository.markAbsent(sc.id, sc.name, st.id, st.fullName, today)
                                refreshToday()
                                busyId = ""
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun CheckRow(
    student: Student,
    attendance: Attendance?,
    busy: Boolean,
    onCheckIn: () -> Unit,
    onCheckOut: () -> Unit,
    onAbsent: () -> Unit,
) {
    // Absent comes from the status string. isIn needs check-in without check-out or absence. isOut
    // checks only isCheckedOut, but absent is tested first in each when, so it wins there. A
    // record both checked in and out gives isOut true and isIn false.
    val isAbsent = attendance?.status == "absent"
    val isIn = attendance != null && attendance.isCheckedIn && !attendance.isCheckedOut && !isAbsent
    val isOut = attendance != null && attendance.isCheckedOut

    PeyvCard(Modifier.fillMaxWidth().padding(bottom = peyvCardGap)) {
        // Head: avatar + name + quiet status line.
        Row(verticalAlignment = Alignment.CenterVertically) {
            PeyvAvatar(
                student.firstName.take(1),
                color = when {
                    isAbsent -> peyvDanger
                    isOut -> peyvInkFaint
                    isIn -> peyvSuccess
                    else -> peyvPurple
                },
            )
            Spacer(Modifier.width(space12))
            Column(Modifier.weight(1f)) {
                Text(student.fullName, color = peyvInk, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold)
                Text(
                    text = when {
                        isAbsent -> stringResource(R.string.attendance_absent)
                        // isOut and isIn are only true when attendance is non-null, so the !! here
                        // and below always has a record.
                        isOut -> String.format(stringResource(R.string.checked_out_at),
                            clockOf(attendance!!.checkOutAt))
                        isIn -> String.format(stringResource(R.string.checked_in_at),
                            clockOf(attendance!!.checkInAt))
                        else -> stringResource(R.string.check_not_yet)
                    },
                    color = peyvInkFaint, fontSize = 12.sp,
                )
            }
        }

        Spacer(Modifier.height(space12))

        // One obvious action + a quiet absent path.
        Row(verticalAlignment = Alignment.Top) {
            // Rows that are checked out or absent show no buttons, so from this screen those marks
            // are final.
            if (!isOut && !isAbsent) {
                // A checked-in row offers only check-out.
                if (isIn) {
                    PeyvPrimaryButton(
                        text = stringResource(R.string.check_out),
                        onClick = onCheckOut,
                        modifier = Modifier.weight(1f),
                        loading = busy,
                    )
                } else {
                    // An unmarked row offers check-in or absent; only the check-in button reflects
                    // busy.
                    PeyvPrimaryButton(text = stringResource(R.string.check_in),
                        onClick = onCheckIn, modifier = Modifier.weight(1f), loading = busy)
                    Spacer(Modifier.width(space8))
                    PeyvSecondaryButton(text = stringResource(R.string.attendance_absent),
                        onClick = onAbsent, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
