/*
 * Shows a searchable list of students from StudentRepository, with dialogs to add, edit and delete
 * them. StudentsScreen owns all the state: the loaded lists, the search text, and two nullable
 * Student slots, editing and deleting. Whichever slot is non-null decides which dialog is shown.
 * StudentCard only reports taps through onEdit and onDelete, and StudentDialog only returns a
 * copied Student through onSave. StudentsScreen then writes through the repository, clears the
 * slot and reloads, so what is shown always comes from a fresh repository read.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import kotlinx.coroutines.launch

/**
 * Entry screen for student management; onBack defaults to a no-op, so the screen can be shown
 * without any back handling.
 */
@Composable
fun StudentsScreen(onBack: () -> Unit = {}) {
    // Scope tied to this composition, used by button click handlers, which are not suspend
    // contexts, to run the repository writes.
    val scope = rememberCoroutineScope()
    var students by remember { mutableStateOf<List<Student>>(emptyList()) }
    var levels by remember { mutableStateOf<List<Level>>(emptyList()) }
    // Starts true so the first frame shows the spinner instead of the empty-list message before
    // the first load finishes.
    var loading by remember { mutableStateOf(true) }
    var query by remember { mutableStateOf("") }
    // Null means no form is open; a default Student() from the add button means a new student, and
    // a listed student means editing it.
    var editing by remember { mutableStateOf<Student?>(null) }
    var deleting by remember { mutableStateOf<Student?>(null) }

    // Reads students and then active levels in sequence, and clears loading only after both are
    // in. It runs after every save and delete, so the list reflects the repository rather than a
    // local patch.
    suspend fun reload() { loading = true; students = StudentRepository.getAll(); levels = LevelRepository.getActive(); loading = false }
    // The Unit key makes the first load run once, when the screen enters composition, and not on
    // later recompositions.
    LaunchedEffect(Unit) { reload() }

    // Recomputed only when students or query changes. The name match ignores case but the phone
    // match does not: query "jo" matches a fullName containing "Jo", and "0912" matches any phone
    // containing those digits. A whitespace-only query counts as blank and returns the full list.
    val filtered = remember(students, query) {
        if (query.isBlank()) students
        else students.filter { it.fullName.contains(query, true) || it.phone.contains(query) }
    }

    // Layers the content column under the add button, which is aligned separately to the bottom
    // end.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(peyvScreenGradient))) {
        // Decorative blue glow at the top end
        Box(Modifier.align(Alignment.TopEnd).offset(x = 110.dp, y = (-80).dp).size(300.dp).background(Brush.radialGradient(listOf(peyvBlue.copy(0.35f), Color.Transparent)), CircleShape))
        // systemBarsPadding and imePadding keep the header, search field and list clear of the
        // system bars and the on-screen keyboard.
        Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = peyvHeading) }
                Text(stringResource(R.string.students_title), color = peyvHeading, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).padding(start = 4.dp))
                // Counts all loaded students, not just the ones matching the current search.
                Text("${students.size}", color = peyvDim(0.4f), fontSize = 15.sp, modifier = Modifier.padding(end = 12.dp))
            }
            OutlinedTextField(
                value = query, onValueChange = { query = it },
                placeholder = { Text(stringResource(R.string.search_students), color = peyvDim(0.4f)) },
                leadingIcon = { Icon(Icons.Filled.Search, null, tint = peyvDim(0.4f)) },
                singleLine = true, shape = RoundedCornerShape(peyvFieldRadius),
                textStyle = peyvFieldStyle, colors = peyvFieldColors(),
                modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)
            )
            Spacer(Modifier.height(8.dp))
            // loading is checked first, so a reload shows the spinner even when the list is empty.
            // An empty result shows the same message whether there are no students or just no
            // matches.
            when {
                loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = peyvPurple) }
                filtered.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) { Text(stringResource(R.string.no_students), color = peyvDim(0.5f), textAlign = TextAlign.Center) }
                else -> PeyvLazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 100.dp)) {
                    // Keying by id keeps each card's identity across reloads and filtering. Ids
                    // must be unique, since LazyColumn rejects duplicate keys.
                    items(filtered, key = { it.id }) { s ->
                        StudentCard(s, onEdit = { editing = s }, onDelete = { deleting = s })
                    }
                }
            }
        }
        // Opens the form with a default Student(). The list's 100.dp bottom padding lets the last
        // card scroll above this button.
        FloatingActionButton(
            onClick = { editing = Student() },
            containerColor = peyvPurple, contentColor = peyvOnAccent,
            modifier = Modifier.align(Alignment.BottomEnd).systemBarsPadding().imePadding().padding(24.dp)
        ) { Icon(Icons.Filled.Add, null) }
    }

    // On save, the upsert finishes before editing is cleared and the dialog closes. reload then
    // replaces the list with the stored data.
    editing?.let { s ->
        StudentDialog(s, levels, onDismiss = { editing = null }, onSave = { updated ->
            scope.launch { StudentRepository.save(updated); editing = null; reload() }
        })
    }
    // Confirming deletes by the student's id, closes the dialog and reloads. Dismissing or
    // cancelling only clears deleting, leaving the repository untouched.
    deleting?.let { s ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            modifier = peyvDialogEnter(),
            containerColor = peyvSurface,
            confirmButton = {
                TextButton(onClick = { scope.launch { StudentRepository.delete(s.id); deleting = null; reload() } }) {
                    Text(stringResource(R.string.delete), color = peyvDanger, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text(stringResource(R.string.cancel)) } },
            title = {},
            text = { Column { Text(s.fullName, color = peyvDim(0.7f)); PeyvTrashNote() } }
        )
    }
}

/** Student card: initial avatar, weighted body.
 *  Phone shows only if provided. Tap opens edit. */
@Composable
internal fun StudentCard(s: Student, onEdit: () -> Unit, onDelete: () -> Unit) {
    // peyvRipple makes the whole card open edit.
    Card(
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface),
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).shadow(6.dp, RoundedCornerShape(peyvCardRadius)).peyvRipple(onClick = onEdit)
    ) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(42.dp).clip(CircleShape).background(peyvBlue.copy(0.2f)),
                contentAlignment = Alignment.Center
            ) {
                // take(1) gives an empty string for an empty first name, leaving a blank avatar
                // instead of throwing. Saves from this dialog always store a non-blank, trimmed
                // first name.
                Text(s.firstName.take(1), color = peyvHeading, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(14.dp))
            // Weighted column so long names wrap instead of pushing out the actions.
            Column(Modifier.weight(1f)) {
                Text(s.fullName, color = peyvHeading, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                // The phone line is left out entirely when empty, so cards without a phone are
                // shorter.
                if (s.phone.isNotEmpty())
                    // Forces left-to-right so digits and a leading plus sign keep their order
                    // inside a right-to-left layout.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Text(s.phone, color = peyvDim(0.5f), fontSize = 12.sp)
                    }
            }
            // Explicit edit + delete actions (the whole card still opens edit, but tapping the
            // trash must delete rather than fall through to opening the dialog).
            IconButton(onClick = onEdit) {
                // The content description reuses the edit dialog's title string, so screen readers
                // announce the action.
                Icon(Icons.Filled.Edit, stringResource(R.string.edit_student_title), tint = peyvBlue)
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Filled.Delete, stringResource(R.string.delete), tint = peyvDanger)
            }
        }
    }
}
/** Popup form for adding or editing a student. */
@Composable
private fun StudentDialog(student: Student, levels: List<Level>, onDismiss: () -> Unit, onSave: (Student) -> Unit) {
    // The fields are seeded from student only when the dialog enters composition. Edits stay local
    // until save, so cancelling discards them without touching the passed student.
    var first by remember { mutableStateOf(student.firstName) }
    var last by remember { mutableStateOf(student.lastName) }
    var phone by remember { mutableStateOf(student.phone) }
    var parentPhone by remember { mutableStateOf(student.parentPhone) }
    var notes by remember { mutableStateOf(student.notes) }
    // Holds the chosen level's id. An empty string means no level, which the dropdown shows with
    // its placeholder.
    var levelId by remember { mutableStateOf(student.levelId) }
    // English keyboard hint for the phone fields.
    val englishLocales = LocaleList(Locale("en"))
    val dialogFieldColors: @Composable () -> TextFieldColors = {
        OutlinedTextFieldDefaults.colors(
            focusedBorderColor = peyvPurple,
            unfocusedBorderColor = peyvDim(0.25f),
            focusedLabelColor = peyvPurple
        )
    }

    // Save does nothing while the first name is blank. Otherwise it copies the student, keeping
    // its id and any fields not edited here, trims every text field, and takes levelOrder from
    // orderOf over the levels passed in at open time.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        containerColor = peyvSurface,
        confirmButton = {
            TextButton(onClick = {
                if (first.isNotBlank()) onSave(student.copy(
                    firstName = first.trim(), lastName = last.trim(),
                    phone = phone.trim(), parentPhone = parentPhone.trim(),
                    notes = notes.trim(),
                    levelId = levelId,
                    levelOrder = LevelRepository.orderOf(levels, levelId)
                ))
            }) { Text(stringResource(R.string.save), color = peyvSuccess, fontWeight = FontWeight.Bold) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = {},
        text = {
            Column(Modifier.peyvVerticalScroll()) {
                // The first name is the only field that must be filled before saving.
                OutlinedTextField(value = first, onValueChange = { first = it }, singleLine = true, shape = RoundedCornerShape(peyvFieldRadius),
                    label = { Text(stringResource(R.string.student_first_name)) },
                    textStyle = peyvFieldStyle,
                    colors = peyvFieldColors(), modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth())
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(value = last, onValueChange = { last = it }, singleLine = true, shape = RoundedCornerShape(peyvFieldRadius),
                    label = { Text(stringResource(R.string.student_last_name)) },
                    textStyle = peyvFieldStyle,
                    colors = peyvFieldColors(), modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth())
                Spacer(Modifier.height(12.dp))
                // Phone numbers use the LTR field style and the English keyboard hint.
                OutlinedTextField(value = phone, onValueChange = { phone = it }, singleLine = true, shape = RoundedCornerShape(peyvFieldRadius),
                    textStyle = peyvLtrFieldStyle,
                    label = { Text(stringResource(R.string.student_phone)) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, hintLocales = englishLocales), colors = peyvFieldColors(), modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth())
                Spacer(Modifier.height(12.dp))
                // Same setup as the phone field. The parent phone is also trimmed on save but is
                // not used by the search.
                OutlinedTextField(value = parentPhone, onValueChange = { parentPhone = it }, singleLine = true, shape = RoundedCornerShape(peyvFieldRadius),
                    textStyle = peyvLtrFieldStyle,
                    label = { Text(stringResource(R.string.student_parent_phone)) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, hintLocales = englishLocales), colors = peyvFieldColors(), modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth())
                Spacer(Modifier.height(12.dp))

                // The dropdown works with labels, not ids. The selected label comes from labelOf,
                // and a choice is mapped back to the first level with that label. If two levels
                // share a label, the first one wins, and a label with no match sets the empty id.
                PeyvChoiceDropdown(
                    label = stringResource(R.string.level_of_student),
                    options = levels.map { it.label },
                    selected = LevelRepository.labelOf(levels, levelId),
                    onSelect = { chosen -> levelId = levels.firstOrNull { it.label == chosen }?.id ?: "" },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.level_none)
                )
                Spacer(Modifier.height(12.dp))

                // Notes can span several lines and start two lines tall. Leading and trailing
                // blank lines are removed by the trim on save.
                OutlinedTextField(value = notes, onValueChange = { notes = it }, singleLine = false, shape = RoundedCornerShape(peyvFieldRadius),
                    textStyle = peyvFieldStyle,
                    label = { Text(stringResource(R.string.student_notes)) }, colors = peyvFieldColors(), modifier = Modifier.clip(RoundedCornerShape(peyvFieldRadius)).fillMaxWidth(), minLines = 2)
            }
        }
    )
}
