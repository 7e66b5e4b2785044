/*
 * Shows a grading screen: the user first picks one of the classes they are allowed to see, then
 * enters one score per enrolled student for a chosen grade type, and saves the whole batch. A
 * one-time effect loads the current user, the classes filtered through PeyvPermissions, and the
 * students visible to the user. Picking a class or a type tab runs loadScores, which joins that
 * class's enrollments against those students and fills a map from student id to score text. The
 * text fields edit that map, and the save button parses each entry and writes the parseable ones
 * through GradeRepository, one student per call. The back arrow clears the selected class before
 * it leaves the screen.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * All screen state lives in remembered local variables, so it lasts only while this composable
 * stays in the composition, and onBack defaults to doing nothing.
 */
@Composable
fun GradesScreen(onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()

    // Holds the classes after the permission filter; it stays empty until the first effect
    // finishes.
    var classes         by remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    // Holds every student the user may see, and loadScores resolves enrollment ids against this
    // list, so an enrolled student missing here never appears in the grid.
    var allStudents     by remember { mutableStateOf<List<Student>>(emptyList()) }
    var selectedClass   by remember { mutableStateOf<SchoolClass?>(null) }
    // Starts on "quiz", and choosing a class resets it to "quiz" again, so each class opens on
    // that tab.
    var selectedType    by remember { mutableStateOf("quiz") }
    var students        by remember { mutableStateOf<List<Student>>(emptyList()) }
    // Maps a student id to the raw text in that student's field, so a value may be blank or not a
    // number until save time parses it.
    var scores          by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Starts true so the spinner shows until the first load finishes, and loadScores sets it again
    // while it rebuilds the grid.
    var loading         by remember { mutableStateOf(true) }
    var saving          by remember { mutableStateOf(false) }
    // Turns the row borders green and shows the check message after a save; every call to
    // loadScores clears it.
    var saved           by remember { mutableStateOf(false) }

    // Keyboard locale hint for the score fields
    val ltr = LocaleList(Locale("en"))

    // Keyed on Unit, so it runs once when the screen enters the composition. Loading becomes false
    // only after allStudents is set, and class cards are hidden until then, so loadScores never
    // runs against an empty student list from this path.
    LaunchedEffect(Unit) {
        val user = UserRepository.loadCurrentUser()
        val all  = ClassRepository.getAll()
        classes = PeyvPermissions.visibleClasses(user, all)
        allStudents = StudentRepository.visibleToMe()
        loading = false
    }

    // Rebuilds the grid for one class and type: it takes the enrolled students, then the grades
    // that are not linked to an exam and match the type, then one text entry per student.
    suspend fun loadScores(sc: SchoolClass, type: String) {
        loading = true; saved = false
        // mapNotNull drops enrollments whose student is not in allStudents, and the rest are
        // sorted by first name.
        students = EnrollmentRepository.getByClass(sc.id)
            .mapNotNull { enr -> allStudents.find { it.id == enr.studentId } }
            .sortedBy { it.firstName }
        // Exam-linked grades (non-blank examId) belong to their exam, not to this grid.
        val existing = GradeRepository.getByClass(sc.id).filter { it.examId.isBlank() && it.type == type }
        // Every listed student gets a key, with an empty string when no matching grade exists; if
        // one student has several matching grades, find takes the first.
        scores = students.associate { s ->
            val v = existing.find { it.studentId == s.id }?.score
            // Whole numbers lose the decimal part and others stay as they are: 18.0 shows as "18"
            // because 18.0 % 1.0 is 0.0, while 17.5 shows as "17.5".
            s.id to (if (v != null) { if (v % 1.0 == 0.0) v.toInt().toString() else v.toString() } else "")
        }
        loading = false
    }

    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(peyvScreenGradient))) {
        // A decorative blue radial glow, pushed 110dp right and 80dp up so part of it sits off the
        // top end corner.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 110.dp, y = (-80).dp)
                .size(300.dp)
                .background(Brush.radialGradient(listOf(peyvBlue.copy(alpha = 0.35f), Color.Transparent)), CircleShape)
        )
        // systemBarsPadding and imePadding keep the bars and the on-screen keyboard from covering
        // the content.
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().imePadding()) {

            // ── Top Bar ────────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Works in two steps: from the grade grid it returns to the class list, and only
                // from the class list does it call onBack.
                IconButton(onClick = { if (selectedClass != null) selectedClass = null else onBack() }) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.back),
                        tint = peyvInkMuted
                    )
                }
                // Shows the selected class name once a class is chosen, and the screen title
                // before that.
                Text(
                    text = selectedClass?.name ?: stringResource(R.string.grades_title),
                    modifier = Modifier.padding(start = 4.dp),
                    color = peyvHeading,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            when {
                // This branch is checked first, so the class list and the grid both stay hidden
                // during any load.
                loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = peyvPurple)
                }

                selectedClass == null -> {
                    // Empty when the user can see no class, or before the permission filter has
                    // returned any.
                    if (classes.isEmpty()) {
                        Box(Modifier.fillMaxSize(), Alignment.Center) {
                            Text(stringResource(R.string.no_classes), color = peyvDim(0.5f), textAlign = TextAlign.Center)
                        }
                    } else {
                        Text(stringResource(R.string.select_class),
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
                            color = peyvDim(0.55f), fontSize = 13.sp)
                        LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 40.dp)) {
                            // Items are keyed by class id. A tap sets the type to "quiz" before
                            // the class and starts loadScores with that same type, so the tab and
                            // the loaded grades match.
                            items(classes, key = { it.id }) { cls ->
                                PeyvCard(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = 6.dp)
                                        .border(1.dp, peyvBorder, RoundedCornerShape(peyvCardRadius))
                                        .peyvRipple(
                                            onClick = {
                                                selectedType = "quiz"
                                                selectedClass = cls
                                                scope.launch { loadScores(cls, "quiz") }
                                            }
                                        ),
                                    shape = RoundedCornerShape(peyvCardRadius),
                                    contentPadding = 10.dp
                                ) {
                                    Text(cls.name, color = peyvHeading, fontWeight = FontWeight.SemiBold)
                                    Text(cls.room, color = peyvDim(0.55f), fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
                                }
                            }
                        }
                    }
                }

                else -> {
                    // Empty when the class has no enrollment that matches a student visible to
                    // this user, and then the tabs and save button are not shown.
                    if (students.isEmpty()) {
                        Box(Modifier.fillMaxSize(), Alignment.Center) {
                            Text(stringResource(R.string.no_enrollments), color = peyvDim(0.5f), textAlign = TextAlign.Center)
                        }
                    } else {
                        // ── Grade type tabs ────────────────────────────────────
                        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.Top) {
                            // One equal-width tab per entry in TYPES. A tap reloads from the
                            // repository, so any edits not yet saved on the current tab are
                            // replaced.
                            GradeRepository.TYPES.forEach { type ->
                                val isSelected = selectedType == type
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(end = 6.dp)
                                        .height(38.dp)
                                        .clip(RoundedCornerShape(peyvChipRadius))
                                        .background(if (isSelected) peyvPurple else peyvDim(0.08f))
                                        .peyvRipple {
                                            selectedType = type
                                            // The safe call is needed because selectedClass is a
                                            // delegated var that cannot be smart-cast, even though
                                            // this branch is only reached with a class selected.
                                            selectedClass?.let { sc -> scope.launch { loadScores(sc, type) } }
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        gradeTypeLabel(type),
                                        color = if (isSelected) peyvOnAccent else peyvPurple,
                                        fontSize = 12.sp,
                                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                                    )
                                }
                            }
                        }

                        // Stays visible after a save until the next loadScores clears the flag.
                        if (saved) {
                            Row(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = peyvSuccess)
                                Spacer(Modifier.width(4.dp))
                                Text(stringResource(R.string.attendance_saved), color = peyvSuccess, fontSize = 12.sp)
                            }
                        }

                        LazyColumn(
                            modifier = Modifier.weight(1f).imePadding(),
                            contentPadding = PaddingValues(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 20.dp)
                        ) {
                            // Rows are keyed by student id, so each field keeps its own entry in
                            // scores when the list changes.
                            items(students, key = { it.id }) { s ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 6.dp)
                                        .border(
                                            1.dp,
                                            if (saved) peyvSuccess.copy(alpha = 0.5f) else peyvDim(0.15f),
                                            RoundedCornerShape(12.dp)
                                        )
                                        .padding(horizontal = 12.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text("${s.firstName} ${s.lastName}",
                                        modifier = Modifier.weight(1f), color = peyvHeading, fontSize = 14.sp)
                                    // The field shows an empty string for an id missing from the
                                    // map. Each edit stores the raw text with no filtering, and
                                    // only the save step checks whether it is a number.
                                    BasicTextField(
                                        value = scores[s.id] ?: "",
                                        onValueChange = { v -> scores = scores + (s.id to v) },
                                        singleLine = true,
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Decimal,
                                            hintLocales = ltr
                                        ),
                                        textStyle = TextStyle(
                                            color = peyvPurple,
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold,
                                            textAlign = TextAlign.Center
                                        ),
                                        cursorBrush = SolidColor(peyvPurple),
                                        modifier = Modifier
                                            .width(64.dp)
                                            .clip(RoundedCornerShape(10.dp))
                                            .background(peyvPurple.copy(alpha = 0.1f))
                                            .border(1.dp, peyvPurple.copy(alpha = 0.4f), RoundedCornerShape(10.dp)),
                                        decorationBox = { inner ->
                                            Box(Modifier.padding(vertical = 6.dp), Alignment.Center) {
                                                // Draws a dim dash under the real text field while
                                                // the entry is empty; inner() is still called, so
                                                // the cursor and input keep working.
                                                if ((scores[s.id] ?: "").isEmpty()) {
                                                    Text("—", color = peyvDim(0.3f), fontSize = 16.sp, textAlign = TextAlign.Center)
                                                }
                                                inner()
                                            }
                                        }
                                    )
                                }
                            }
                        }

                        // The save button; while saving is true it ignores taps and shows a
                        // spinner instead of its label.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(20.dp)
                                .height(54.dp)
                                .shadow(10.dp, RoundedCornerShape(peyvCardRadius))
                                .clip(RoundedCornerShape(peyvCardRadius))
                                .background(peyvPurple)
                                .peyvRipple(enabled = !saving) {
                                    // The class and type are read once before the coroutine starts,
                                    // so every grade in this batch uses that class id and type.
                                    val sc = selectedClass ?: return@peyvRipple
                                    val type = selectedType
                                    // Set before the coroutine starts, so the ripple is disabled
                                    // right away and a quick second tap cannot start a second
                                    // batch.
                                    saving = true
                                    scope.launch {
                                        // Reads the scores map as it is when the coroutine runs.
                                        // Each value is trimmed and parsed: " 15 " saves 15.0,
                                        // while "" or "abc" gives null and is skipped, so an
                                        // existing grade for that student is left untouched rather
                                        // than cleared.
                                        scores.forEach { (studentId, raw) ->
                                            val score = raw.trim().toDoubleOrNull()
                                            if (score != null) {
                                                // Makes one repository call per student with a
                                                // single-entry map, and each call finishes before
                                                // the next student is written.
                                                GradeRepository.saveScores(sc.id, type, mapOf(studentId to score))
                                            }
                                        }
                                        // Reached only after every save in the loop has
                                        // returned. Only then does the button and the green border
                                        // reflect the save.
                                        saving = false
                                        // The grid is not reloaded here, so the fields still show
                                        // what the user typed, including entries that were
                                        // skipped.
                                        saved = true
                                    }
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The spinner uses the accent-text colour so it stays visible on the
                            // purple button.
                            if (saving) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = peyvOnAccent, strokeWidth = 2.dp)
                            else Text(stringResource(R.string.save), color = peyvOnAccent, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Gives "midterm" and "final" their own labels; any other string, "quiz" included, gets the quiz
 * label.
 */
@Composable
fun gradeTypeLabel(type: String): String = when (type) {
    "midterm" -> stringResource(R.string.grade_midterm)
    "final"   -> stringResource(R.string.grade_final)
    else      -> stringResource(R.string.grade_quiz)
}
