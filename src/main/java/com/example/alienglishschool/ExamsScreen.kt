/*
 * A Compose screen that drills down through three levels: the classes the current user may see,
 * one class's exams split into upcoming and past, and a mark-entry list for one exam's enrolled
 * students. ExamsScreen keeps all navigation in remembered state. A non-null selectedExam outranks
 * selectedClass, both in the body and in the back handler, so clearing them in turn walks back up
 * one level at a time. Every repository call runs in the remembered coroutine scope and sets the
 * loading flag, which swaps the body for skeleton cards. ExamDialog edits a copy of an Exam; after
 * a save or delete the screen reloads the selected class's exam list.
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.FolderOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun ExamsScreen(onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    var me by remember { mutableStateOf<AppUser?>(null) }
    var classes by remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    var terms by remember { mutableStateOf<List<Term>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    // Kept as a holder as well as a delegated var because the holder itself is handed to
    // saveAndNotify below. Reading or writing it there affects this screen's live state.
    val selectedClassState = remember { mutableStateOf<SchoolClass?>(null) }
    var selectedClass by selectedClassState
    var classExams by remember { mutableStateOf<List<Exam>>(emptyList()) }
    var editingExam by remember { mutableStateOf<Exam?>(null) }
    var markingExam by remember { mutableStateOf<Exam?>(null) }

    // marking (records) view
    val selectedExamState = remember { mutableStateOf<Exam?>(null) }
    // Holder form for the same reason as selectedClassState. Setting this non-null switches the
    // body to mark entry, and setting it null returns to the class's exam list.
    var selectedExam by selectedExamState
    val studentsState = remember { mutableStateOf<List<Student>>(emptyList()) }
    var students by studentsState
    // Maps each student id to the raw text typed for that student, and an empty string means no
    // score. Keying by id ties each LazyColumn row to its own entry, whatever the sort order.
    val scores = remember { mutableStateMapOf<String, String>() }
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState

    // Computed once for the life of this composition. It is the default date of new exams and the
    // split point between upcoming and past. Dates are compared as strings, so that split follows
    // chronology only if the date text sorts lexicographically.
    val today = remember { AttendanceRepository.today() }

    // Runs once on first composition. loading starts true, so skeleton cards show until the user,
    // the visible classes and the terms have all been fetched.
    LaunchedEffect(Unit) {
        val u = UserRepository.loadCurrentUser()
        me = u
        classes = PeyvPermissions.visibleClasses(u, ClassRepository.getAll())
        terms = TermRepository.getAll()
        loading = false
    }

    // selectedClass is set before the fetch, so the title and back handler already refer to this
    // class while the skeleton is shown.
    suspend fun loadExams(sc: SchoolClass) {
        loading = true; selectedClass = sc
        classExams = ExamRepository.getByClass(sc.id)
        loading = false
    }
    // Builds the roster as the students visible to this user who are also enrolled in the exam's
    // class, sorted by first name. It then prefills scores from that class's grades for this exam.
    // Example: enrolled {a, b}, visible {a, b, c} and one grade for a gives rows a and b, with a
    // holding its formatted score and b an empty string.
    suspend fun openMarks(exam: Exam) {
        loading = true; selectedExam = exam
        val ids = EnrollmentRepository.getByClass(exam.classId).map { it.studentId }.toSet()
        students = StudentRepository.visibleToMe().filter { it.id in ids }.sortedBy { it.firstName }
        val grades = GradeRepository.getByClass(exam.classId).filter { it.examId == exam.id }
        // Cleared first so entries from an exam opened earlier cannot linger for students absent
        // from this roster.
        scores.clear()
        students.forEach { s ->
            val g = grades.firstOrNull { it.studentId == s.id }
            scores[s.id] = g?.let { formatPlain(it.score) } ?: ""
        }
        loading = false
    }

    // The title follows the deepest level open: exam title, then class name, then the generic
    // screen title.
    val title = selectedExam?.title ?: selectedClass?.name ?: stringResource(R.string.exams)
    PeyvScreenWithFab(
        title = title,
        fabIcon = Icons.Default.Add,
        fabLabel = stringResource(R.string.exam_add),
        onFab = {
            selectedClass?.let {
                // The FAB is visible only on a class's exam list, so selectedClass is non-null
                // here. The new exam takes its class, term and level from that class and today's
                // date. The dialog shows its "add" title when the exam's id is blank.
                editingExam = Exam(
                    classId = it.id, termId = it.termId,
                    levelId = it.levelId, date = today
                )
            }
        },
        onBack = {
            when {
                // Back steps up one level. Only at the class list does it leave the screen through
                // onBack.
                selectedExam != null -> selectedExam = null
                selectedClass != null -> selectedClass = null
                else -> onBack()
            }
        },
        fabVisible = selectedClass != null && selectedExam == null
    ) {
        // loading is tested first, so any load in progress hides whichever level is open.
        when {
            loading -> PeyvSkeletonCards(count = 5)
            selectedExam != null -> {
                // Captured once so the save handler and the rows below all refer to this same
                // exam.
                val ex = selectedExam!!
                Text(stringResource(R.string.exam_max_score) + ": " + formatPlain(ex.maxScore), color = peyvInkFaint, fontSize = 12.sp)
                Spacer(Modifier.height(peyvCardGap))
                PeyvPrimaryButton(
                    text = stringResource(R.string.save),
                    onClick = {
                        scope.launch {
                            // Receives the state holders rather than their values, so it works on
                            // the screen's current roster, scores, selection and saving flag.
                            saveAndNotify(ex, savingState, studentsState, scores, selectedClassState, selectedExamState)
                        }
                    },
                    loading = saving,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(peyvSectionGap))
                // An exam whose class has no visible enrolled students shows an empty state, but
                // the Save button above still appears.
                if (students.isEmpty()) {
                    PeyvEmptyState(
                        icon = Icons.Outlined.FolderOff,
                        message = stringResource(R.string.no_enrollments),
                        modifier = Modifier.weight(1f).fillMaxWidth()
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth().imePadding(),
                        contentPadding = PaddingValues(bottom = peyvListBottomSpace)
                    ) {
                        // Each row edits only its own student's entry in scores. A missing entry
                        // is shown as an empty field.
                        items(students, key = { it.id }) { s ->
                            MarkRow(s, scores[s.id] ?: "", ex.maxScore) { scores[s.id] = it }
                        }
                    }
                }
            }
            selectedClass != null -> {
                if (classExams.isEmpty()) {
                    PeyvEmptyState(
                        icon = Icons.Outlined.EditNote,
                        message = stringResource(R.string.exam_empty),
                        modifier = Modifier.weight(1f).fillMaxWidth()
                    )
                } else {
                    // An exam dated today counts as upcoming. Upcoming exams keep the order the
                    // repository returned, while past exams are sorted newest first.
                    val upcoming = classExams.filter { it.date >= today }
                    val past = classExams.filter { it.date < today }.sortedByDescending { it.date }
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(bottom = peyvListBottomSpace)
                    ) {
                        if (upcoming.isNotEmpty()) {
                            // Header items get fixed string keys because every key in one
                            // LazyColumn must be unique.
                            item(key = "h-up") { PeyvSectionHeader(stringResource(R.string.exam_upcoming)) }
                            items(upcoming, key = { it.id }) { e ->
                                ExamCard(e,
                                    onMark = { scope.launch { openMarks(e) } },
                                    onEdit = { editingExam = e },
                                    onDelete = { markingExam = e })
                            }
                        }
                        if (past.isNotEmpty()) {
                            item(key = "h-past") { PeyvSectionHeader(stringResource(R.string.exam_past)) }
                            items(past, key = { it.id }) { e ->
                                ExamCard(e,
                                    onMark = { scope.launch { openMarks(e) } },
                                    onEdit = { editingExam = e },
                                    onDelete = { markingExam = e })
                            }
                        }
                    }
                }
            }
            else -> {
                if (classes.isEmpty()) {
                    PeyvEmptyState(
                        icon = Icons.Outlined.FolderOff,
                        message = stringResource(R.string.no_classes),
                        modifier = Modifier.weight(1f).fillMaxWidth()
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(bottom = peyvListBottomSpace)
                    ) {
                        // Tapping a class card loads that class's exams and moves down one level.
                        items(classes, key = { it.id }) { sc ->
                            PeyvCard(
                                modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
                                onClick = { scope.launch { loadExams(sc) } }
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // take(1) yields an empty string for an empty name, so the
                                    // avatar gets no letter instead of failing.
                                    PeyvAvatar(sc.name.take(1))
                                    Spacer(Modifier.width(space12))
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(sc.name, color = peyvInk, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    }
                                    PeyvChip(stringResource(R.string.exams))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog stays open while the save runs. Setting editingExam to null then closes it, and
    // the class's exams are reloaded so the new or edited exam appears.
    editingExam?.let { e ->
        ExamDialog(
            exam = e,
            onDismiss = { editingExam = null },
            onSave = { x ->
                scope.launch {
                    // The save finishes before the reload starts, so the reload sees the saved
                    // exam.
                    ExamRepository.save(x)
                    loading = true; editingExam = null
                    selectedClass?.let { classExams = ExamRepository.getByClass(it.id) }
                    loading = false
                }
            }
        )
    }
    // markingExam holds the exam waiting for delete confirmation, and dismissing or cancelling
    // only clears it.
    markingExam?.let { ex ->
        AlertDialog(
            modifier = peyvDialogEnter(),
            onDismissRequest = { markingExam = null },
            containerColor = peyvSurface,
            title = { Text(stringResource(R.string.confirm_delete), color = peyvInk) },
            text = {
                Column {
                    Text(ex.title, color = peyvInkMuted)
                    PeyvTrashNote()
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The delete runs before the dialog closes and before the list is reloaded
                        // without this exam.
                        ExamRepository.delete(ex.id)
                        loading = true; markingExam = null
                        selectedClass?.let { classExams = ExamRepository.getByClass(it.id) }
                        loading = false
                    }
                }) { Text(stringResource(R.string.delete), color = peyvDanger) }
            },
            dismissButton = { TextButton(onClick = { markingExam = null }) { Text(stringResource(R.string.cancel), color = peyvInkMuted) } }
        )
    }
}

/**
 * One exam row. Tapping the card opens mark entry, and the two icon buttons pass edit and delete
 * requests up to the screen, which owns all state changes.
 */
@Composable
private fun ExamCard(exam: Exam, onMark: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit) {
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
        onClick = onMark
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(exam.title, color = peyvInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(peyvDisplayDate(exam.date), color = peyvInkFaint, fontSize = 12.sp)
            }
            // The chip shows the exam type through the same label mapping the dialog's type
            // dropdown uses.
            PeyvChip(gradeTypeLabel(exam.type))
            IconButton(onClick = onEdit) { Icon(Icons.Outlined.Edit, null, tint = peyvInkFaint) }
            IconButton(onClick = onDelete) { Icon(Icons.Outlined.DeleteOutline, null, tint = peyvInkFaint) }
        }
    }
}

/**
 * One student's score field. It holds no state of its own: value comes from the caller, and
 * accepted edits go back through onChange.
 */
@Composable
internal fun MarkRow(student: Student, value: String, maxScore: Double, onChange: (String) -> Unit) {
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
        contentPadding = space16
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PeyvAvatar(student.firstName.take(1))
            Spacer(Modifier.width(space12))
            Text(student.fullName, modifier = Modifier.weight(1f), color = peyvInk, fontSize = 15.sp)
            // Input is first cleaned by peyvNumberInput. It is accepted when it is not a number
            // (so clearing the field works), when maxScore is zero or less (no cap), or when it
            // does not exceed maxScore. Otherwise the edit is dropped and the old text stays.
            // Example: with maxScore 20, typing 25 is ignored and 20 is kept. The keyboard hint
            // asks for an English layout.
            OutlinedTextField(
                value = value,
                onValueChange = {
                    val cleaned = peyvNumberInput(it, decimal = true)
                    val n = cleaned.toDoubleOrNull()
                    if (n == null || maxScore <= 0 || n <= maxScore) onChange(cleaned)
                },
                modifier = Modifier.width(96.dp),
                textStyle = peyvLtrFieldStyle,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    hintLocales = LocaleList(Locale("en"))
                ),
                colors = peyvFieldColors()
            )
        }
    }
}

/**
 * Editor for a new or existing exam. It returns a copy of the given exam with the edited fields,
 * and never saves anything itself.
 */
@Composable
private fun ExamDialog(exam: Exam, onDismiss: () -> Unit, onSave: (Exam) -> Unit) {
    // Each field's state is seeded once from exam by remember without a key. The screen closes the
    // dialog after Save, Cancel or dismiss by setting editingExam to null.
    var title by remember { mutableStateOf(exam.title) }
    var date by remember { mutableStateOf(exam.date) }
    val typeValues = Exam.TYPES
    var type by remember { mutableStateOf(exam.type) }
    // Max score is edited as text. On save, text that does not parse, including an empty field,
    // becomes 100.0.
    var maxScore by remember { mutableStateOf(formatPlain(exam.maxScore)) }
    var startTimeState by remember { mutableStateOf(exam.startTime) }
    var endTimeState by remember { mutableStateOf(exam.endTime) }
    var roomState by remember { mutableStateOf(exam.room) }
    val latinDigitsFont = LocaleList(Locale("en"))
    // Save is enabled only when title and date are non-blank. Title, date, times and room are
    // trimmed before the copy is passed to onSave.
    AlertDialog(
        modifier = peyvDialogEnter(),
        onDismissRequest = onDismiss,
        containerColor = peyvSurface,
        title = { Text(stringResource(if (exam.id.isBlank()) R.string.exam_add else R.string.exam_edit), color = peyvInk, fontWeight = FontWeight.Bold) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text(stringResource(R.string.exam_title)) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(), textStyle = peyvFieldStyle, colors = peyvFieldColors())
                Spacer(Modifier.height(space12))
                PeyvDateField(label = stringResource(R.string.exam_date), value = date, onValueChange = { date = it }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(space12))
                Row(verticalAlignment = Alignment.Top) {
                    PeyvTimeField(label = stringResource(R.string.exam_time), value = startTimeState, onValueChange = { startTimeState = it }, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(space12))
                    PeyvTimeField(label = stringResource(R.string.class_end_time), value = endTimeState, onValueChange = { endTimeState = it }, modifier = Modifier.weight(1f))
                }
                Spacer(Modifier.height(space12))
                // The dropdown works on labels, so a picked label is mapped back to a type by its
                // position. An unknown label leaves the type unchanged, and two types with the
                // same label would both resolve to the first.
                val typeLabels = typeValues.map { gradeTypeLabel(it) }
                PeyvChoiceDropdown(
                    label = stringResource(R.string.exam_type),
                    options = typeLabels,
                    selected = gradeTypeLabel(type),
                    onSelect = { picked ->
                        val i = typeLabels.indexOf(picked)
                        if (i >= 0) type = typeValues[i]
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.select)
                )
                Spacer(Modifier.height(space12))
                Row(verticalAlignment = Alignment.Top) {
                    // Every keystroke is cleaned by peyvNumberInput, but unlike MarkRow there is
                    // no upper bound here.
                    OutlinedTextField(value = maxScore, onValueChange = { maxScore = peyvNumberInput(it, decimal = true) }, label = { Text(stringResource(R.string.exam_max_score)) },
                        singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, hintLocales = latinDigitsFont), modifier = Modifier.weight(1f), textStyle = peyvLtrFieldStyle, colors = peyvFieldColors())
                    Spacer(Modifier.width(space12))
                    OutlinedTextField(value = roomState, onValueChange = { roomState = it }, label = { Text(stringResource(R.string.class_room)) },
                        singleLine = true, modifier = Modifier.weight(1f), textStyle = peyvFieldStyle, colors = peyvFieldColors())
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = title.isNotBlank() && date.isNotBlank(),
                onClick = {
                    onSave(exam.copy(
                        title = title.trim(), date = date.trim(),
                        startTime = startTimeState.trim(), endTime = endTimeState.trim(),
                        type = type, maxScore = maxScore.toDoubleOrNull() ?: 100.0,
                        room = roomState.trim()
                    ))
                }
            ) { Text(stringResource(R.string.save), color = peyvPurple) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel), color = peyvInkMuted) } }
    )
}
