/*
 * Shows the course levels with the students assigned to each, and lets the user add, edit and
 * delete levels. LevelsScreen owns all the state. Its reload step reads levels and students
 * through the repositories, then groups the students by levelId. It renders one card per level,
 * plus an unplaced group, and at most one card is expanded at a time. Tapping a card or the add
 * button opens LevelDialog; its edited copy is saved and the list reloads, while the delete icon
 * opens a confirmation that deletes and reloads. LevelCard, UnplacedCard and StudentNameList keep
 * no state and get everything through parameters and callbacks.
 */
package com.example.alienglishschool

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Stairs
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Marks the unplaced group in the expansion state. It cannot be "", because there "" means no card
 * is expanded, and it stays distinct from real cards only while no level id equals it.
 */
private const val UNPLACED_KEY = "__unplaced__"

/**
 * Lists the levels. Each level expands to show the names of its students, and
 * students with no level appear as an "Unplaced" group.
 */
@Composable
fun LevelsScreen(onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()

    var levels by remember { mutableStateOf<List<Level>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // When non-null, LevelDialog is open for this value. It is either a level from the list or a
    // new, unsaved one built by addLevel.
    var selected by remember { mutableStateOf<Level?>(null) }
    // When non-null, the delete confirmation is shown for this level.
    var toDelete by remember { mutableStateOf<Level?>(null) }
    // levelId -> students in that level. The "" key collects students not placed
    // in any level.
    var byLevel by remember { mutableStateOf<Map<String, List<Student>>>(emptyMap()) }
    // Holds the id of the one expanded level, UNPLACED_KEY for the unplaced group, or "" when all
    // are collapsed. A toggle replaces the old value, so expanding a second card collapses the
    // first.
    var expanded by remember { mutableStateOf("") }

    // Runs once on first composition and again after every save or delete. Setting loading first
    // swaps the list for skeleton cards until both reads finish. seedIfEmpty is awaited before
    // getAll, so the first read already sees whatever it writes.
    suspend fun reload() {
        loading = true
        LevelRepository.seedIfEmpty()
        levels = LevelRepository.getAll()
        val students = StudentRepository.getAll()
        // Sorting before grouping matters because groupBy keeps encounter order inside each group,
        // so every name list comes out alphabetical. For example, Sara (levelId "b1"), Ali
        // (levelId "") and Bahar ("b1") give {"b1": [Bahar, Sara], "": [Ali]}. Levels keep the
        // order getAll returns; nothing here sorts them.
        byLevel = students
            .sortedBy { it.fullName }
            .groupBy { it.levelId }
        loading = false
    }

    // The constant key makes the effect run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    // A new level gets an order one above the current highest: orders 1, 2 and 5 give 6, and an
    // empty list gives 0 + 1 = 1. Only selected is set; nothing is stored until the dialog's save.
    val addLevel = {
        val nextOrder = (levels.maxOfOrNull { l -> l.order } ?: 0) + 1
        selected = Level(order = nextOrder)
    }

    PeyvScreenWithFab(stringResource(R.string.levels), Icons.Default.Add,
        stringResource(R.string.level_add), addLevel, onBack) {
        // Loading is tested first so a half-finished reload never shows. The empty state appears
        // only after a load with no levels, and then even unplaced students are not listed,
        // because their card lives in the else branch.
        when {
            // Placeholder rows while levels and students load.
            loading -> PeyvSkeletonCards(count = 6)
            levels.isEmpty() -> PeyvEmptyState(
                Icons.Outlined.Stairs,
                stringResource(R.string.level_empty),
                Modifier.weight(1f).fillMaxWidth()
            )
            else -> PeyvLazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = peyvListBottomSpace)
            ) {
                // Uses the same "" key that groupBy produced for students without a level. The
                // card is left out entirely when that group is empty.
                val unplaced = byLevel[""] ?: emptyList()
                if (unplaced.isNotEmpty()) {
                    item(key = "unplaced") {
                        UnplacedCard(
                            students = unplaced,
                            expanded = expanded == UNPLACED_KEY,
                            onToggle = {
                                expanded =
                                    if (expanded == UNPLACED_KEY) "" else UNPLACED_KEY
                            }
                        )
                    }
                }
                // Keying rows by level id lets Compose keep each row's identity across reloads.
                items(levels, key = { it.id }) { level ->
                    val students = byLevel[level.id] ?: emptyList()
                    // Each level card compares its own id with expanded, so only the matching card
                    // opens its name list.
                    LevelCard(
                        level = level,
                        students = students,
                        expanded = expanded == level.id,
                        onToggleStudents = {
                            expanded = if (expanded == level.id) "" else level.id
                        },
                        onEdit = { selected = level },
                        onDelete = { toDelete = level }
                    )
                }
            }
        }
    }

    selected?.let { lvl ->
        LevelDialog(
            level = lvl,
            onDismiss = { selected = null },
            onSave = { saved ->
                scope.launch {
                    // The dialog stays open until save returns. It then closes and the list
                    // reloads with the saved values.
                    LevelRepository.save(saved)
                    selected = null
                    reload()
                }
            }
        )
    }

    // The confirm button deletes by the id of the captured level. The body shows the level's label
    // above PeyvTrashNote.
    toDelete?.let { lvl ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        LevelRepository.delete(lvl.id)
                        toDelete = null
                        reload()
                    }
                }) { Text(stringResource(R.string.delete)) }
            },
            modifier = peyvDialogEnter(),
            dismissButton = {
                TextButton(onClick = { toDelete = null }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.confirm_delete)) },
            text = {
                Column { Text(lvl.label, color = peyvInkMuted); PeyvTrashNote() }
            },
            containerColor = peyvSurface
        )
    }
}

@Composable
internal fun LevelCard(
    level: Level,
    students: List<Student>,
    expanded: Boolean,
    onToggleStudents: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // Tapping the card body opens the edit dialog. The count chip has its own clickable, which
    // takes the tap, so tapping the count toggles the student list instead of editing.
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
        onClick = onEdit
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The avatar shows the first two characters of the code: "B1X" gives "B1", a
                // one-character code shows just that character, and an empty code gives "".
                PeyvAvatar(level.code.take(2), color = peyvPurple)
                Spacer(Modifier.width(space12))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        level.name,
                        color = peyvInk,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The two localized names are joined with a middle dot. If one is empty,
                        // the separator still shows.
                        Text(
                            "${level.nameCkb}  ·  ${level.nameFa}",
                            color = peyvInkFaint,
                            fontSize = 12.sp
                        )
                    }
                }
                // Student count + actions. The count opens the level's student names.
                PeyvChip(
                    stringResource(R.string.level_student_count, peyvNumerals(students.size)),
                    modifier = Modifier.clickable(onClick = onToggleStudents),
                    color = if (students.isEmpty()) peyvInkGhost else peyvBlue
                )
                Spacer(Modifier.width(space8))
                // The active chip and its trailing spacer are added only for active levels, so
                // inactive rows shift the delete icon left.
                if (level.isActive) {
                    PeyvChip(stringResource(R.string.level_active), color = peyvInkGhost)
                    Spacer(Modifier.width(space8))
                }
                IconButton(onClick = onDelete) {
                    Icon(
                        Icons.Outlined.DeleteOutline,
                        null,
                        tint = peyvInkFaint,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            // When expanded, the name list renders inside the same card, below the header row.
            if (expanded) StudentNameList(students)
        }
    }
}

/** Group for students that haven't been placed in a level yet. */
@Composable
private fun UnplacedCard(students: List<Student>, expanded: Boolean, onToggle: () -> Unit) {
    // Unlike LevelCard, tapping anywhere toggles expansion, and there is no edit or delete, since
    // this group is not a stored level.
    PeyvCard(
        modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap),
        onClick = onToggle
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PeyvAvatar("؟", color = peyvWarning)
                Spacer(Modifier.width(space12))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.level_none),
                        color = peyvInk,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        stringResource(R.string.level_unplaced_hint),
                        color = peyvInkFaint,
                        fontSize = 12.sp
                    )
                }
                PeyvChip(
                    stringResource(R.string.level_student_count, peyvNumerals(students.size)),
                    color = peyvWarning
                )
            }
            if (expanded) StudentNameList(students)
        }
    }
}

/** The divided list of student names under an expanded level (or Unplaced). */
@Composable
private fun StudentNameList(students: List<Student>) {
    HorizontalDivider(
        modifier = Modifier.padding(top = space12, bottom = space8),
        color = peyvInkGhost.copy(alpha = 0.25f)
    )
    // Only LevelCard can reach this empty message, because UnplacedCard is shown only when its
    // list is non-empty.
    if (students.isEmpty()) {
        Text(
            stringResource(R.string.level_no_students),
            color = peyvInkFaint,
            fontSize = 12.sp,
            modifier = Modifier.padding(bottom = space4)
        )
    } else {
        students.forEach { student ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = space4),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    student.fullName,
                    color = peyvInk,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f)
                )
                // The phone is shown only when non-empty. It is forced left-to-right so its digits
                // and symbols keep their order inside a right-to-left layout.
                if (student.phone.isNotEmpty()) {
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Text(
                            peyvNumerals(student.phone),
                            color = peyvInkFaint,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Edits local copies of the level's fields; the caller sees nothing until save. On save it passes
 * level.copy, so id and any fields not edited here carry over. The field states are remembered
 * without keys, so they start from the level given on first composition.
 */
@Composable
private fun LevelDialog(level: Level, onDismiss: () -> Unit, onSave: (Level) -> Unit) {
    var code by remember { mutableStateOf(level.code) }
    var nameCkb by remember { mutableStateOf(level.nameCkb) }
    var nameFa by remember { mutableStateOf(level.nameFa) }
    // Order is kept as text so the field can be empty while typing. It is parsed on save: "12"
    // gives 12, and "" or any text that is not a number keeps the original order.
    var order by remember { mutableStateOf(level.order.toString()) }
    var isActive by remember { mutableStateOf(level.isActive) }

    // Save trims the three text fields and is enabled while at least one of the two names is
    // non-blank, even if the code is empty. The title shows add or edit depending on whether the
    // level's id is blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(
                        level.copy(
                            code = code.trim(),
                            nameCkb = nameCkb.trim(),
                            nameFa = nameFa.trim(),
                            order = order.toIntOrNull() ?: level.order,
                            isActive = isActive
                        )
                    )
                },
                enabled = nameCkb.isNotBlank() || nameFa.isNotBlank()
            ) { Text(stringResource(R.string.save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = {
            Text(
                stringResource(
                    if (level.id.isBlank()) R.string.level_add else R.string.level_edit
                ),
                color = peyvInk,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(modifier = Modifier.peyvVerticalScroll()) {
                OutlinedTextField(
                    value = code, onValueChange = { code = it },
                    label = { Text(stringResource(R.string.level_code)) },
                    singleLine = true, textStyle = peyvFieldStyle,
                    modifier = Modifier.fillMaxWidth(), colors = peyvFieldColors()
                )
                Spacer(Modifier.height(space12))
                OutlinedTextField(
                    value = nameCkb, onValueChange = { nameCkb = it },
                    label = { Text(stringResource(R.string.level_name_ckb)) },
                    singleLine = true, textStyle = peyvFieldStyle,
                    modifier = Modifier.fillMaxWidth(), colors = peyvFieldColors()
                )
                Spacer(Modifier.height(space12))
                OutlinedTextField(
                    value = nameFa, onValueChange = { nameFa = it },
                    label = { Text(stringResource(R.string.level_name_fa)) },
                    singleLine = true, textStyle = peyvFieldStyle,
                    modifier = Modifier.fillMaxWidth(), colors = peyvFieldColors()
                )
                Spacer(Modifier.height(space12))
                // The number keyboard gets an English hint locale, and every keystroke passes
                // through peyvNumberInput before it is stored in order.
                OutlinedTextField(
                    value = order,
                    onValueChange = { order = peyvNumberInput(it) },
                    label = { Text(stringResource(R.string.level_order)) },
                    singleLine = true, textStyle = peyvLtrFieldStyle,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        hintLocales = LocaleList(Locale("en"))
                    ),
                    modifier = Modifier.fillMaxWidth(), colors = peyvFieldColors()
                )
                Spacer(Modifier.height(space8))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Toggling only changes the local isActive; it reaches the level only when
                    // save is pressed.
                    Switch(
                        checked = isActive,
                        onCheckedChange = { isActive = it },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = peyvOnAccent,
                            checkedTrackColor = peyvPurple
                        )
                    )
                    Spacer(Modifier.width(space8))
                    Text(
                        stringResource(R.string.level_active),
                        color = peyvInk,
                        fontSize = 14.sp
                    )
                }
            }
        },
        containerColor = peyvSurface
    )
}
