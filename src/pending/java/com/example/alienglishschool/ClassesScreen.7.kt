package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own. Every edit is written straight into the caller's MutableState
 * objects, so the caller owns the values and decides when they are read or reset.
 */
@Composable
private fun ClassDialogContent(
    terms: List<Term>,
    teachers: List<Teacher>,
    levels: List<Level>,
    nameText: MutableState<String>,
    termId: MutableState<String>,
    teacherId: MutableState<String>,
    levelId: MutableState<String>,
    days: MutableState<List<String>>,
    startTime: MutableState<String>,
    endTime: MutableState<String>,
    fieldText: MutableState<String>,
    numberText: MutableState<String>,
    moneyText: MutableState<String>,
    moneyLocales: LocaleList,
) {
    // Scrolls because the full set of fields can be taller than the dialog on small screens.
    Column(
        modifier = Modifier.peyvVerticalScroll(),
    ) {
        // The clip uses the same rounded shape as the outline, so the field's background and
        // ripple stay inside its corners.
        OutlinedTextField(
            value = nameText.value,
            onValueChange = { nameText.value = it },
            modifier = Modifier
                .clip(RoundedCornerShape(peyvFieldRadius))
                .fillMaxWidth(),
            label = { Text(ClassesStrings.nameLabel) },
            singleLine = true,
            textStyle = peyvFieldStyle,
            shape = RoundedCornerShape(peyvFieldRadius),
            colors = peyvFieldColors(),
        )
        Spacer(Modifier.height(14.dp))
        // Each option is an id paired with its display text, and the selection is stored as the id
        // string rather than the name.
        PickerRow(
            stringResource(R.string.class_term),
            terms.map { it.id to it.name },
            termId.value,
            { termId.value = it },
        )
        Spacer(Modifier.height(14.dp))
        PickerRow(
            stringResource(R.string.class_teacher),
            teachers.map { it.id to it.name },
            teacherId.value,
            { teacherId.value = it },
        )
        Spacer(Modifier.height(14.dp))
        PickerRow(
            stringResource(R.string.level_of_class),
            levels.map { it.id to it.label },
            levelId.value,
            { levelId.value = it },
        )
        Spacer(Modifier.height(14.dp))
        // The whole list of selected day codes is replaced on every change, not edited in place.
        PeyvDayDropdown(
            label = stringResource(R.string.class_days),
            selectedCodes = days.value,
            onSelectionChange = { days.value = it },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(14.dp))
        // Both time fields take weight 1f, so they split the row width equally.
        Row {
            PeyvTimeField(
                label = stringResource(R.string.class_start_time),
                value = startTime.value,
                onValueChange = { startTime.value = it },
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(space12))
            PeyvTimeField(
                label = stringResource(R.string.class_end_time),
                value = endTime.value,
                onValueChange = { endTime.value = it },
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(14.dp))
        OutlinedTextField(
            value = fieldText.value,
            onValueChange = { fieldText.value = it },
            modifier = Modifier
                .clip(RoundedCornerShape(peyvFieldRadius))
                .fillMaxWidth(),
            label = { Text(ClassesStrings.fieldLabel) },
            singleLine = true,
            textStyle = peyvFieldStyle,
            shape = RoundedCornerShape(peyvFieldRadius),
            colors = peyvFieldColors(),
        )
        Spacer(Modifier.height(14.dp))
        Row {
            // The number keyboard is only a hint, and pasted or hardware-keyboard text still
            // reaches numberText unfiltered, so whoever reads it has to parse and reject bad
            // input.
            OutlinedTextField(
                value = numberText.value,
                onValueChange = { numberText.value = it },
                modifier = Modifier
                    .clip(RoundedCornerShape(peyvFieldRadius))
                    .weight(1f),
                label = { Text(ClassesStrings.numberLabel) },
                singleLine = true,
                textStyle = peyvLtrFieldStyle,
                shape = RoundedCornerShape(peyvFieldRadius),
                colors = peyvFieldColors(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    hintLocales = moneyLocales,
                ),
            )
            Spacer(Modifier.width(10.dp))
            // peyvMoneyTransformation only changes what is drawn, so moneyText keeps the raw typed
            // characters and any separators it shows are never saved into the state.
            OutlinedTextField(
                value = moneyText.value,
                onValueChange = { moneyText.value = it },
                modifier = Modifier
                    .clip(RoundedCornerShape(peyvFieldRadius))
                    .weight(1f),
                label = { Text(ClassesStrings.moneyLabel) },
                singleLine = true,
                textStyle = peyvLtrFieldStyle,
                shape = RoundedCornerShape(peyvFieldRadius),
                colors = peyvFieldColors(),
                visualTransformation = peyvMoneyTransformation,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    hintLocales = moneyLocales,
                ),
            )
        }
    }
}
