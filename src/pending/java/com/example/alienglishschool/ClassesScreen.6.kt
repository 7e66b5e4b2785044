/*
 * Provides the small time and room labels for a class card, and a dialog that edits a SchoolClass.
 * The dialog copies each field of the given class into its own remembered state and changes that
 * state through text fields, selectors and a day picker. Save builds a new SchoolClass from the
 * state and hands it to onSave, while Cancel or dismissing only calls onDismiss. The level list
 * and the selectable days both depend on the chosen teacher.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows the class's start and end times joined by a dash, in the card's small heading colour.
 */
@Composable
fun classCardTimeText(s: SchoolClass) {
        Text("${s.startTime} - ${s.endTime}", fontSize = 12.sp, color = peyvHeading,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
}

/**
 * Shows the room text as stored, with the same size, colour and padding as the time label.
 */
@Composable
fun classCardRoomText(s: SchoolClass) {
        Text(s.room, fontSize = 12.sp, color = peyvHeading,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ClassDialog(sc: SchoolClass, terms: List<Term>, teachers: List<Teacher>, levels: List<Level>, onDismiss: () -> Unit, onSave: (SchoolClass) -> Unit) {
    // remember has no keys, so each field is seeded from sc once and keeps its edited value across
    // recompositions, even if a different sc is passed later.
    var name by remember { mutableStateOf(sc.name) }
    var termId by remember { mutableStateOf(sc.termId) }
    var teacherId by remember { mutableStateOf(sc.teacherId) }
    var levelId by remember { mutableStateOf(sc.levelId) }
    var selectedDays by remember { mutableStateOf(sc.days.toSet()) }
    var startTime by remember { mutableStateOf(sc.startTime) }
    var endTime by remember { mutableStateOf(sc.endTime) }
    var room by remember { mutableStateOf(sc.room) }
    // Capacity is edited as text; on save, text that is not a whole number, such as "" or "ten",
    // becomes 10.
    var capacity by remember { mutableStateOf(sc.capacity.toString()) }
    // A zero price shows as an empty field instead of a formatted zero.
    var tuition by remember { mutableStateOf(if (sc.tuition == 0.0) "" else formatPlain(sc.tuition)) }
    // Ask the keyboard for English input in the numeric fields.
    val latinInput = LocaleList(Locale("en"))
    // Invoked by each text field so that all of them share one border and label colour scheme.
    val fieldColors: @Composable () -> androidx.compose.material3.TextFieldColors = {
        OutlinedTextFieldDefaults.colors(
            focusedBorderColor = peyvPurple, unfocusedBorderColor = peyvDim(0.25f),
            focusedLabelColor = peyvPurple
        )
    }
    // Save is enabled only when canSaveDialog accepts the name. A saved level is kept only if it
    // exists and is owned by the current teacher, so a level picked before the teacher was changed
    // is saved as "". assigned is true only when a teacher is chosen, that teacher owns at least
    // one level, and classIsUniqueAssignment returns a non-null result for this class checked
    // against the original.
    AlertDialog(onDismissRequest = onDismiss, modifier = Modifier.peyvDialogEnter(), containerColor = peyvSurface,
        confirmButton = { TextButton(enabled = canSaveDialog(name), onClick = {
            // A level only counts when it belongs to the chosen teacher.
            val teacherHasLevel = teacherId.isBlank() || levels.any { it.ownerTeacherId == teacherId }
            val levelMatches = levels.any { it.id == levelId && it.ownerTeacherId == teacherId }
            onSave(SchoolClass(
                id = sc.id, name = name.trim(), termId = termId, teacherId = teacherId,
                levelId = if (levelMatches) levelId else "", days = selectedDays.toList(), startTime = startTime,
                endTime = endTime, room = room, capacity = capacity.toIntOrNull() ?: 10,
                assigned = teacherId.isNotBlank()
                    && teacherHasLevel && classIsUniqueAssignment(SchoolClass(id = sc.id, termId = termId, teacherId = teacherId, days = selectedDays.toList()), listOf(sc)) != null,
                tuition = tuitionValueOrDefault(tuition, tuition.isNotBlank())
            ))
        }) { Text("Save", color = peyvPurple, fontWeight = FontWeight.SemiBold) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = peyvDim(0.6f)) } },
        title = { Text("Create class", color = peyvHeading, fontWeight = FontWeight.Bold, modifier = Modifier.peyvGlassText()) },
        text = { Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The name is trimmed only when saved, not while typing.
            OutlinedTextField(name, { name = it }, label = { Text("Name *", color = peyvDim(0.7f)) }, singleLine = true, colors = fieldColors.invoke(), modifier = Modifier.fillMaxWidth())
            // Each term is listed as its season followed by its year.
            PeyvMapSelector("Term *", mapField(terms, { t -> "${t.season} ${t.year}" }, { it.id }, termId) { termId = it })
            // A teacher with a blank name is listed as "—" so the entry is still visible.
            PeyvMapSelector("Teacher (optional)", mapField(teachers, { t -> t.name.ifBlank { "—" } }, { it.id }, teacherId) { teacherId = it })
            // Levels belong to a teacher and show only once a teacher is chosen.
            if (teacherId.isNotBlank())
                // includeNone lets the user pick no level for the chosen teacher.
                PeyvMapSelector("Level (optional)", mapField(levels.filter { it.ownerTeacherId == teacherId }, { l -> l.label }, { it.id }, levelId, includeNone = true) { levelId = it })
            // The band of calendar days from which the teacher can choose.
            val band = selectedTeacher(teacherId, teachers)?.classDays ?: emptyList()
            // The box is ticked whenever no day is selected. Ticking it clears the days, and
            // unticking it selects every day in the band, which leaves the set empty, and the box
            // ticked, when no teacher is chosen.
            CheckboxRow("Has no schedule", selectedDays.none()) { selectedDays = if (it) emptySet() else band.toSet() }
            PeyvMapSelector("Time start", mapField(SCHOOL_TIMES, { it }, { it }, startTime) { startTime = it })
            PeyvMapSelector("Time finish", mapField(SCHOOL_TIMES, { it }, { it }, endTime) { endTime = it })
            Text("Days", color = peyvDim(0.6f), fontSize = 12.sp)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Only days in the band get a chip, so with no teacher there are none. Days
                // already in selectedDays that are outside the band are not shown but stay in the
                // set and are saved.
                for (d in band) {
                    val chosen = d in selectedDays
                    Box(
                        Modifier
                            .clip(MaterialTheme.shapes.medium)
                            .background(if (chosen) peyvPurple.copy(alpha = 0.2f) else Color.Transparent)
                            .clickable { selectedDays = if (chosen) selectedDays - d else selectedDays + d }
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                    ) { Text(d, fontSize = 12.sp, color = if (chosen) peyvPurple else peyvDim(0.7f)) }
                }
            }
            OutlinedTextField(room, { room = it }, label = { Text("Room", color = peyvDim(0.7f)) }, singleLine = true, colors = fieldColors.invoke(), modifier = Modifier.fillMaxWidth())
            // Shared by the capacity and price fields; it requests a number keyboard with an
            // English hint locale but does not limit what can be typed.
            val numberKeys = KeyboardOptions(keyboardType = KeyboardType.Number, hintLocales = latinInput)
            OutlinedTextField(capacity, { capacity = it }, label = { Text("Seats (capacity)", color = peyvDim(0.7f)) }, singleLine = true, keyboardOptions = numberKeys, colors = fieldColors.invoke(), modifier = Modifier.fillMaxWidth())
            // The price field is always laid out left to right.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // The currency suffix sits after the number, and the left-to-right direction keeps
                // it on the right side.
                OutlinedTextField(tuition, { tuition = it }, label = { Text("Price per ticket *", color = peyvDim(0.7f)) }, singleLine = true, keyboardOptions = numberKeys, suffix = { Text(PEYV_CURRENCY, color = peyvDim(0.6f)) }, colors = fieldColors.invoke(), modifier = Modifier.fillMaxWidth())
            }
        } }
    )
}
