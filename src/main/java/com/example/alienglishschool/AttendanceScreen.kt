/*
 * Compose screen for taking attendance, first by picking a class and then by marking each student
 * on its roster for one day. A one-time load fills the permitted classes and a pool of visible
 * students. Picking a class or changing the date runs `loadSession`, which resolves the class's
 * enrollments against that pool and merges in any attendance already stored, with "present" as the
 * default. Every piece of state is a `remember`ed holder inside `AttendanceScreen`. Edits replace
 * the `statuses` map, and Save hands the holders to `saveAttendance`. `AttendanceRow` and
 * `StatusChip` draw one student card with its three status picks.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The status colours are composable getters rather than stored values, so they are read from
 * `peyvSuccess`, `peyvDanger` and `peyvWarning` on every access and can only be used from
 * composable code.
 */
private val statusPresent: Color
    @Composable get() = peyvSuccess
private val statusAbsent @Composable get() = peyvDanger
private val statusLate  @Composable get() = peyvWarning

/** Attendance taking for one class and date.
 *
 *  Two-step: pick a class → record attendance for it on the chosen date.
 *  The roster on screen is the class's enrollments, resolved to student rows via
 *  [StudentRepository.visibleToMe]. */
@Composable
fun AttendanceScreen(onBack: () -> Unit = {}) {
    // This scope belongs to the composition, so coroutines launched from click handlers here are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Stays empty until the one-time load finishes. An empty list after loading shows the "no
    // classes" message instead of the picker.
    val classes   = remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    // Null means picker mode. Non-null means roster mode. The back arrow and the stale-load check
    // in `loadSession` both read this.
    val selectedClass = remember { mutableStateOf<SchoolClass?>(null) }
    /** Defaults to today; the date chip lets the operator pick another day. */
    val date = remember { mutableStateOf(AttendanceRepository.today()) }
    /** Enriched enrollments for the selected class (student rows resolved + sorted). */
    val visibleStudents = remember { mutableStateOf<List<Student>>(emptyList()) }
    /** Per-student status keyed by `studentId`. Defaults to "present" so an operator who
     *  scans through the list with no cheat-sheet just hits Save. */
    val statuses = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    /** All visible students, fetched once. Used to resolve class-enrollments → student rows
     *  for `visibleStudents` without re-fetching students per class switch. */
    val allStudents = remember { mutableStateOf<List<Student>>(emptyList()) }

    // Starts true so the spinner covers the screen until the first load finishes. `loadSession`
    // sets it again for each class or date switch.
    val loading = remember  { mutableStateOf(true) }
    // `saving` disables the Save bar and swaps its label for a spinner. `saved` shows the check
    // mark, and any edit or reload clears it.
    val saving  = remember  { mutableStateOf(false) }
    val saved   = remember  { mutableStateOf(false) }

    // Load classes + the visible-student pool exactly once.
    LaunchedEffect(Unit) {
        // The current user is needed before the class list can be filtered. `allStudents` is
        // filled before `loading` turns false, and the picker is hidden while loading, so no class
        // can be picked before the student pool exists.
        val me = UserRepository.loadCurrentUser()
        val all = ClassRepository.getAll()
        classes.value = PeyvPermissions.visibleClasses(me, all)
        allStudents.value = StudentRepository.visibleToMe()
        loading.value = false
    }

    // Fetch roster + existing attendance for a class and day (so re-taking the same
    // day re-opens what was saved, not the defaults).
    suspend fun loadSession(sc: SchoolClass, day: String) {
        // Clearing `saved` here keeps a previous session's "saved" mark from showing on a freshly
        // loaded class or day.
        loading.value = true
        saved.value = false
        // Enrollments whose `studentId` has no match in `allStudents` are dropped. For example, 5
        // enrollments with 4 matching students give 4 rows. `sortedBy` is stable, so students with
        // the same first name keep their enrollment order.
        val roster = EnrollmentRepository.getByClass(sc.id)
            .mapNotNull { e -> allStudents.value.firstOrNull { it.id == e.studentId } }
            .sortedBy { it.firstName }
        // These are the records already stored for this class and day. They seed `statuses` below,
        // so reopening a saved day shows what was saved.
        val existing = AttendanceRepository.getForSession(sc.id, day)
        // A load whose class or day is no longer the selected one is discarded.
        if (selectedClass.value?.id != sc.id || date.value != day) {
            // After backing out to the picker, no later load will clear `loading`. It is cleared
            // here. If another class or day is selected, that session's own load clears it
            // instead.
            if (selectedClass.value == null) loading.value = false
            return
        }
        visibleStudents.value = roster
        // A student with no stored record gets "present". If one student has several records,
        // `firstOrNull` uses the first. Records for students not on the roster are ignored.
        statuses.value = visibleStudents.value.associate { s ->
            s.id to (existing.firstOrNull { it.studentId == s.id }?.status ?: "present")
        }
        loading.value = false
    }

    // A full-screen vertical gradient sits under everything, with a decorative radial tint drawn
    // before the content column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(peyvScreenGradient))
    ) {
        val tint = peyvBlue
        // The 300 dp circle is pushed 110 dp right and 80 dp up from the top-end corner, so only
        // part of it shows on screen.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 110.dp, y = (-80).dp)
                .size(300.dp)
                .background(
                    Brush.radialGradient(listOf(tint.copy(alpha = 0.35f), Color.Transparent)),
                    CircleShape
                )
        )

        // The system bar and keyboard insets keep the header, list and Save bar out from under the
        // bars and the on-screen keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding()
        ) {
            // Header. When a class is selected the back arrow returns to the class picker.
            Row(
                modifier          = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back has two levels. From a roster it clears the selection and returns to the
                // picker. From the picker it calls `onBack`. The old `visibleStudents` and
                // `statuses` stay in memory until the next `loadSession` overwrites them.
                IconButton(onClick = {
                    if (selectedClass.value != null) selectedClass.value = null else onBack()
                }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), tint = peyvHeading) }
                Column(modifier = Modifier.weight(1f).padding(start = 4.dp)) {
                    // The selected class's name replaces the generic title in roster mode.
                    val headerTitle = selectedClass.value?.name
                        ?: stringResource(R.string.attendance_title)
                    Text(
                        text       = headerTitle,
                        color      = peyvHeading,
                        fontSize   = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The date chip shows only in roster mode. Picking a day updates `date` before
                    // launching the load, so an earlier load for the old day fails the stale check
                    // and is discarded.
                    if (selectedClass.value != null) {
                        Spacer(Modifier.height(2.dp))
                        // Date chip on the header so the operator can swap days without
                        // leaving the screen.
                        PeyvDateChip(value = date.value, onValueChange = { picked ->
                            date.value = picked
                            val sc = selectedClass.value
                            if (sc != null) scope.launch { loadSession(sc, picked) }
                        })
                    }
                }
            }

            when {
                // `loading` is checked first, so the spinner hides both the picker and the roster
                // while any load is in flight.
                loading.value -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = peyvPurple)
                    }
                }

                selectedClass.value == null -> {
                    // An empty list here means the user is permitted no classes, because this
                    // branch runs only after loading has finished.
                    if (classes.value.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                text       = stringResource(R.string.no_classes),
                                color      = peyvDim(0.5f),
                                textAlign  = TextAlign.Center
                            )
                        }
                    } else {
                        Text(
                            text = stringResource(R.string.select_class),
                            color = peyvDim(0.55f),
                            fontSize = 13.sp,
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp)
                        )
                        LazyColumn(
                            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 40.dp)
                        ) {
                            val list = classes.value
                            // Items are keyed by class id so each card keeps its identity when the
                            // list changes. A tap sets `selectedClass` before launching
                            // `loadSession`, so the load sees its own class as current and is not
                            // discarded.
                            items(list, key = { it.id }) { sc ->
                                Card(
                                    modifier  = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = 10.dp)
                                        .shadow(4.dp, RoundedCornerShape(peyvCardRadius))
                                        .clip(RoundedCornerShape(peyvCardRadius))
                                        .peyvRipple(onClick = {
                                            selectedClass.value = sc
                                            scope.launch { loadSession(sc, date.value) }
                                        }),
                                    shape     = RoundedCornerShape(peyvCardRadius),
                                    colors    = CardDefaults.cardColors(containerColor = peyvSurface)
                                ) {
                                    Row(
                                        modifier          = Modifier.padding(16.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(
                                                text       = sc.name,
                                                color      = peyvHeading,
                                                fontSize   = 17.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            Spacer(Modifier.height(2.dp))
                                            Text(
                                                text     = sc.teacherName,
                                                color    = peyvDim(0.6f),
                                                fontSize = 12.sp
                                            )
                                        }
                                        Icon(
                                            Icons.AutoMirrored.Filled.ArrowForward,
                                            contentDescription = null,
                                            tint = peyvDim(0.45f)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                else -> {
                    // An empty roster means the class has no enrollments, or none of them resolve
                    // to a visible student. The Save bar is not shown in this case, so nothing can
                    // be saved for it.
                    if (visibleStudents.value.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                text      = stringResource(R.string.no_enrollments),
                                color     = peyvDim(0.5f),
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        // "Mark all present" shortcut + saved indicator.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The map is rebuilt from the roster, which overwrites every "late" or
                            // "absent" pick and marks the work unsaved.
                            TextButton(onClick = {
                                statuses.value = visibleStudents.value.associate { it.id to "present" }
                                saved.value = false
                            }) {
                                Text(stringResource(R.string.mark_all_present), color = statusPresent, fontSize = 12.sp)
                            }
                            Spacer(Modifier.weight(1f))
                            // The check mark shows only after a save has finished and no edit or
                            // reload has happened since.
                            if (saved.value) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(
                                        Icons.Default.Check,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                        tint = statusPresent
                                    )
                                    Spacer(Modifier.width(4.dp))
                                    Text(
                                        text = stringResource(R.string.attendance_saved),
                                        color = statusPresent,
                                        fontSize = 12.sp
                                    )
                                }
                            }
                        }

                        // `weight(1f)` lets the list take the height left over, which keeps the
                        // Save bar pinned below it.
                        LazyColumn(
                            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 20.dp),
                            modifier       = Modifier.weight(1f)
                        ) {
                            val list = visibleStudents.value
                            // The "present" fallback matches the default in `loadSession`. A
                            // change builds a new map and assigns it, so the state holder
                            // registers the new value and the row recomposes. It also clears
                            // `saved`.
                            items(list, key = { it.id }) { s ->
                                AttendanceRow(
                                    student = s,
                                    status  = statuses.value[s.id] ?: "present",
                                    onChange = {
                                        val copy = statuses.value.toMutableMap()
                                        copy[s.id] = it
                                        statuses.value = copy
                                        saved.value = false
                                    }
                                )
                            }
                        }

                        // Bottom Save bar. Disabled while saving.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(20.dp)
                                .height(54.dp)
                                .shadow(10.dp, RoundedCornerShape(peyvCardRadius))
                                .clip(RoundedCornerShape(peyvCardRadius))
                                .background(peyvPurple)
                                .peyvRipple(enabled = !saving.value, onClick = {
                                    val sc = selectedClass.value ?: return@peyvRipple
                                    saving.value = true
                                    scope.launch {
                                        // One row is written for every student on the roster,
                                        // including ones left at the default, so a saved day is
                                        // complete. `saving` and `saved` change only after the save
                                        // returns. Until then the button stays disabled and shows a
                                        // spinner.
                                        saveAttendance(sc, date, statuses, visibleStudents, saving, saved)
                                    }
                                }),
                            contentAlignment = Alignment.Center
                        ) {
                            // `saving` is set true in the click handler before the coroutine
                            // starts. The ripple is disabled on the same flag, so a second tap
                            // cannot start another save while one is running. The handler returns
                            // early if no class is selected.
                            if (saving.value) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(22.dp),
                                    color = peyvOnAccent, strokeWidth = 2.dp
                                )
                            } else {
                                // The label shows whenever no save is in progress, including after
                                // a finished save.
                                Text(
                                    text       = stringResource(R.string.save),
                                    color      = peyvOnAccent,
                                    fontSize   = 16.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** One row of the attendance roster: avatar, name, and three chip-shaped status picks. */
@Composable
private fun AttendanceRow(
    student: Student,
    status: String,
    onChange: (String) -> Unit
) {
    // `status` is compared to three exact strings. A value that matches none of them, for example
    // an unexpected stored status, leaves all three chips unselected.
    Card(
        modifier  = Modifier.fillMaxWidth().padding(bottom = 10.dp)
            .shadow(4.dp, RoundedCornerShape(peyvCardRadius)),
        shape     = RoundedCornerShape(peyvCardRadius),
        colors    = CardDefaults.cardColors(containerColor = peyvSurface)
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(peyvBlue.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // `take(1)` gives the first character. An empty first name gives an empty
                    // string, so the avatar circle is blank.
                    Text(
                        text = student.firstName.take(1),
                        color = peyvHeading,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.width(12.dp))
                Text(
                    text = student.fullName,
                    color = peyvHeading,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            Spacer(Modifier.height(10.dp))
            Row {
                // Each chip reports a fixed status string. These are the same strings
                // `AttendanceScreen` uses as its defaults and as the "mark all present" value.
                StatusChip(
                    text = stringResource(R.string.attendance_present),
                    color = statusPresent,
                    selected = status == "present",
                    onClick = { onChange("present") },
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(8.dp))
                StatusChip(
                    text = stringResource(R.string.attendance_late),
                    color = statusLate,
                    selected = status == "late",
                    onClick = { onChange("late") },
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(8.dp))
                StatusChip(
                    text = stringResource(R.string.attendance_absent),
                    color = statusAbsent,
                    selected = status == "absent",
                    onClick = { onChange("absent") },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/** One of the three status picks. Selected = filled background + on-accent text;
 *  unselected = faintly tinted background + status colour text. */
@Composable
private fun StatusChip(
    text: String,
    color: Color,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clipping comes before the background and the ripple, so the fill and the touch ripple both
    // follow the rounded chip shape. An unselected chip uses the status colour at 10% alpha as its
    // background.
    Box(
        modifier = modifier
            .height(38.dp)
            .clip(RoundedCornerShape(peyvChipRadius))
            .background(if (selected) color else color.copy(alpha = 0.10f))
            .peyvRipple(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Selected chips use the on-accent colour so the text stays readable on the solid status
        // fill. Unselected chips use the status colour itself.
        Text(
            text = text,
            color = if (selected) peyvOnAccent else color,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
