/*
 * Shows one class's roster and lets permitted users add students to it. On first composition, and
 * whenever classId changes, reload fills shared MutableState holders with the current user, the
 * class, its enrollments and the visible students. The screen joins enrollments with students to
 * build the sorted roster. A floating button opens StudentPickerDialog, and a pick is checked for
 * duplicates and capacity before enrollStudent is called with the same holders.
 * StudentPickerDialog keeps only its search text and reports the chosen student through onPick.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Roster of the students enrolled in one class, shown against the class capacity. Users who may
 * manage students can enroll more through a picker dialog.
 */
@Composable
fun ClassStudentsScreen(classId: String, onBack: () -> Unit = {}) {
    // Scope tied to this composition; the enrollment coroutine launched from onPick is cancelled
    // if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The holders are handed to reload, enrollStudent and the roster rows; the delegates read them.
    val userState = remember { mutableStateOf<AppUser?>(null) }
    val schoolClassState = remember { mutableStateOf<SchoolClass?>(null) }
    val enrollmentsState = remember { mutableStateOf<List<Enrollment>>(emptyList()) }
    val studentsState = remember { mutableStateOf<List<Student>>(emptyList()) }
    // Starts true so the spinner, not the empty-roster message, shows before the first reload
    // finishes.
    val loadingState = remember { mutableStateOf(true) }
    val showPickerState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val user by userState
    val schoolClass by schoolClassState
    val enrollments by enrollmentsState
    val students by studentsState
    val loading by loadingState
    // showPicker and error are var delegates because the button and dialog callbacks write them
    // directly.
    var showPicker by showPickerState
    var error by errorState
    // The messages are resolved here because stringResource can only be called during
    // composition, not inside the coroutine launched from onPick.
    val classFull = stringResource(R.string.class_full)
    val alreadyEnrolled = stringResource(R.string.already_enrolled)
    val enrollFailed = stringResource(R.string.upload_failed)

    // Keyed on classId: a new id cancels any running load and starts a fresh one, while ordinary
    // recompositions do not reload.
    LaunchedEffect(classId) {
        reload(classId, loadingState, userState, schoolClassState, enrollmentsState, studentsState)
    }

    // Enrollments paired with their student, dropping enrollments whose student is not visible.
    val rosterStudents = remember(enrollments, students) {
        // Example: enrollments for students a, b and c with only a and c in students gives two
        // pairs. Each lookup is a linear scan, so the join costs enrollments times students.
        // Sorting is by first name only, and sortedBy is stable, so equal first names keep
        // enrollment order.
        enrollments.mapNotNull { e -> students.firstOrNull { it.id == e.studentId }?.let { e to it } }
            .sortedBy { it.second.firstName }
    }

    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(peyvScreenGradient)),
    ) {
        // Decorative glow, partly pushed off the top-right corner by the offset; it holds no
        // state.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .offset(x = 110.dp, y = (-80).dp)
                .size(300.dp)
                .background(
                    Brush.radialGradient(listOf(peyvBlue.copy(alpha = 0.35f), Color.Transparent)),
                    CircleShape,
                ),
        )
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.Outlined.ArrowBack,
                        contentDescription = stringResource(R.string.back),
                        tint = peyvPurple,
                    )
                }
                Column(modifier = Modifier.weight(1f).padding(start = 4.dp)) {
                    Text(schoolClass?.name.orEmpty(), color = peyvHeading, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // The count is of roster rows, so enrollments whose student is not visible are
                    // left out. Capacity falls back to 15 while the class is null, the same
                    // fallback the capacity check in onPick uses.
                    Text(
                        "${stringResource(R.string.students_count)}: ${rosterStudents.size} / ${schoolClass?.capacity ?: 15}",
                        color = peyvDim(0.5f),
                        fontSize = 12.sp,
                    )
                }
            }
            // The banner sits above every content state, including the spinner; the add button
            // clears it before opening the picker.
            error?.let {
                Surface(
                    shape = RoundedCornerShape(peyvChipRadius),
                    color = peyvWarningSoft,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                ) {
                    Text(it, modifier = Modifier.padding(12.dp), color = peyvWarning, fontSize = 13.sp)
                }
            }
            when {
                // Loading is checked first, so the empty message does not show while a reload is
                // in flight.
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = peyvPurple) }
                // Also reached when the class is not among the user's visible classes, since
                // reload then leaves enrollments empty.
                rosterStudents.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(stringResource(R.string.no_enrollments), color = peyvDim(0.5f), textAlign = TextAlign.Center)
                    }
                else -> PeyvLazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 100.dp),
                ) {
                    // Rows are keyed by enrollment id, so each row's state stays with its
                    // enrollment when the sorted order shifts. ClassStudentsItem receives the
                    // roster and the state holders to build each row.
                    items(
                        rosterStudents.size,
                        key = { rosterStudents[it].first.id },
                        itemContent = ClassStudentsItem(
                            rosterStudents, scope, classId, loadingState, userState,
                            schoolClassState, enrollmentsState, studentsState,
                        ),
                    )
                }
            }
        }

        // A null user is treated as the "student" role, so before the user loads, the button's
        // visibility depends on what canManageStudents returns for that role.
        if (PeyvPermissions.canManageStudents(user?.role ?: "student")) {
            FloatingActionButton(
                onClick = { error = null; showPicker = true },
                containerColor = peyvPurple,
                contentColor = peyvOnAccent,
                modifier = Modifier.align(Alignment.BottomEnd).systemBarsPadding().imePadding().padding(24.dp),
            ) {
                Icon(Icons.Outlined.Add, contentDescription = stringResource(R.string.enrollment_add))
            }
        }
    }

    if (showPicker) {
        // Rebuilt on each composition from the current enrollments, so the picker hides students
        // already in the class.
        val enrolledIds = enrollments.map { it.studentId }.toSet()
        StudentPickerDialog(
            students = students,
            enrolledIds = enrolledIds,
            onDismiss = { showPicker = false },
            onPick = { student ->
                scope.launch {
                    when {
                        // These checks read enrollments and schoolClass when the coroutine runs,
                        // so the duplicate test catches a pick made against a list that changed
                        // after the dialog opened.
                        enrollments.any { it.studentId == student.id } -> error = alreadyEnrolled
                        // Counts every enrollment, visible or not. Example: with capacity 15 and
                        // 15 enrollments, 15 >= 15 sets classFull and showPicker is left true, so
                        // the picker stays open.
                        enrollments.size >= (schoolClass?.capacity ?: 15) -> error = classFull
                        // enrollStudent saves the enrollment, closes the picker before reloading, so
                        // the roster refresh is not hidden behind the dialog.
                        else -> enrollStudent(
                            classFull, classId, student, alreadyEnrolled, schoolClassState,
                            enrollmentsState, errorState, showPickerState, loadingState, userState,
                            studentsState, enrollFailed,
                        )
                    }
                }
            },
        )
    }
}

@Composable
private fun StudentPickerDialog(
    students: List<Student>,
    enrolledIds: Set<String>,
    onDismiss: () -> Unit,
    onPick: (Student) -> Unit,
) {
    // The query lives only in this dialog, so it resets each time the picker is reopened.
    var query by remember { mutableStateOf("") }
    val filtered = remember(students, query, enrolledIds) {
        // Enrolled students are removed first, then the query is applied. A blank query keeps all
        // of them; otherwise fullName matches case-insensitively and phone by plain substring, so
        // query "0912" keeps any student whose phone contains those digits.
        students.filter { it.id !in enrolledIds }
            .filter { query.isBlank() || it.fullName.contains(query, ignoreCase = true) || it.phone.contains(query) }
    }
    // The confirm slot is empty because tapping a name is the confirmation; the dismiss button and
    // outside taps only call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        modifier = peyvDialogEnter(),
        containerColor = peyvSurface,
        title = { Text(stringResource(R.string.select_student), color = peyvHeading) },
        text = {
            Column {
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    singleLine = true,
                    shape = RoundedCornerShape(peyvFieldRadius),
                    textStyle = peyvFieldStyle,
                    placeholder = { Text(stringResource(R.string.search_students_placeholder), color = peyvDim(0.4f)) },
                    leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                    colors = peyvFieldColors(),
                    modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
                // Shown both when every visible student is already enrolled and when the query
                // matches nobody. Otherwise the list is capped at 320dp so it scrolls inside the
                // dialog.
                if (filtered.isEmpty()) {
                    Text(stringResource(R.string.no_students), color = peyvDim(0.4f), fontSize = 13.sp)
                } else PeyvLazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                    // Rows are keyed by student id. The click shows no ripple because indication
                    // is null, and it only calls onPick, leaving the dialog for the caller to
                    // close.
                    items(filtered, key = { it.id }) { student ->
                        Text(
                            student.fullName,
                            modifier = Modifier.clickable(interactionSource = null, indication = null) { onPick(student) },
                        )
                    }
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel), color = peyvInkMuted) } },
    )
}

// Loads the user, the class (only among the classes the user may see), its enrollments and the
// visible students.
internal suspend fun reload(
    classId: String,
    loading: MutableState<Boolean>,
    user: MutableState<AppUser?>,
    schoolClass: MutableState<SchoolClass?>,
    enrollments: MutableState<List<Enrollment>>,
    allStudents: MutableState<List<Student>>,
) {
    // Set before the fetches so that a later reload also shows the spinner.
    loading.value = true
    user.value = UserRepository.loadCurrentUser()
    // The user is loaded first because visibleClasses needs it; a class outside the user's visible
    // set resolves to null, just like a missing id.
    schoolClass.value = PeyvPermissions.visibleClasses(user.value, ClassRepository.getAll()).firstOrNull { it.id == classId }
    // With no visible class, the enrollment fetch is skipped and the list emptied, so enrollments
    // from an earlier class id are not kept.
    enrollments.value = if (schoolClass.value != null) EnrollmentRepository.getByClass(classId) else emptyList()
    // Students are loaded whether or not the class was found, since the picker lists them.
    allStudents.value = StudentRepository.visibleToMe()
    loading.value = false
}
