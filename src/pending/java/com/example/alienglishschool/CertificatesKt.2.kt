/*
 * Renders the editable form of a certificate-issuing dialog as a scrollable column. Every field
 * reads and writes a MutableState passed in by the caller, so the caller owns the values and sees
 * each edit at once. Choosing a class looks up that class's levelId among levels and copies the
 * matching level's label into both the free-text level field and the level dropdown. The shared
 * error state is cleared by some edits and, while non-null, is shown as a caption at the bottom.
 * Hours, age and date are held as raw strings, and nothing here parses or validates them.
 */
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

// Body of the issue-certificate dialog: student, class, level, row of two fields,
// date and an optional error line.
@Composable
private fun IssueCertificateDialogContent(
    students: List<Student>,
    noneLabel: String,
    classes: List<SchoolClass>,
    levels: List<Level>,
    studentNameState: MutableState<String>,
    errorTextState: MutableState<String?>,
    classNameState: MutableState<String>,
    levelTextState: MutableState<String>,
    levelLabelState: MutableState<String>,
    hoursTextState: MutableState<String>,
    ageTextState: MutableState<String>,
    issueDateState: MutableState<String>
) {
    // These are delegated properties, so each assignment inside a callback writes straight through
    // to the caller's state object and triggers recomposition.
    var studentName by studentNameState
    var errorText by errorTextState
    var className by classNameState
    var levelText by levelTextState
    var levelLabel by levelLabelState
    var hoursText by hoursTextState
    var ageText by ageTextState
    var issueDate by issueDateState

    Column(
        modifier = Modifier.peyvVerticalScroll()
    ) {
        PeyvChoiceDropdown(
            stringResource(R.string.cert_student),
            students.map { it.fullName },
            studentName,
            {
                studentName = it
                // A new student choice clears any earlier error.
                errorText = null
            },
            Modifier.fillMaxWidth(),
            stringResource(R.string.select)
        )
        Spacer(Modifier.height(space8))

        // The option list starts with noneLabel, and picking it stores "" so the placeholder
        // shows. For example, picking class "A" whose levelId equals the id of a level labelled
        // "B1" sets both levelText and levelLabel to "B1". If no level id matches, both level
        // values are left unchanged.
        PeyvChoiceDropdown(
            label = stringResource(R.string.cert_class),
            options = listOf(noneLabel) + classes.map { it.name },
            value = className,
            onValueChange = { chosen ->
                className = if (chosen == noneLabel) "" else chosen
                val assigned = classes
                    .find { it.name == chosen }
                    ?.levelId

                levels
                    .find { it.id == assigned }
                    ?.let {
                        levelText = it.label
                        levelLabel = it.label
                    }
            },
            placeholder = noneLabel,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(space8))

        // The typed level and the dropdown's levelLabel are separate states, and only a class
        // choice writes both. Typing here also clears the error, just as choosing a student does.
        OutlinedTextField(
            value = levelText,
            onValueChange = { v ->
                levelText = v
                errorText = null
            },
            label = { Text(stringResource(R.string.cert_level)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(peyvFieldRadius),
            colors = peyvFieldColors()
        )
        Spacer(Modifier.height(space8))

        // This dropdown writes only levelLabel and leaves levelText as it was, so the two level
        // values can differ after this choice.
        PeyvChoiceDropdown(
            label = stringResource(R.string.cert_level),
            options = listOf(noneLabel) + levels.map { it.label },
            value = levelLabel,
            onValueChange = { chosen ->
                levelLabel = if (chosen == noneLabel) "" else chosen
            },
            placeholder = noneLabel,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(space8))

        // Both fields use weight 1f, so they split the row width equally after the fixed spacer.
        Row {
            OutlinedTextField(
                value = hoursText,
                onValueChange = { hoursText = it },
                label = { Text(stringResource(R.string.cert_hours)) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                shape = RoundedCornerShape(peyvFieldRadius),
                colors = peyvFieldColors()
            )
            Spacer(Modifier.width(space8))
            OutlinedTextField(
                value = ageText,
                onValueChange = { ageText = it },
                label = {
                    Text(
                        stringResource(
                            R.string.certificate_rotation_age
                        )
                    )
                },
                modifier = Modifier.weight(1f),
                singleLine = true,
                shape = RoundedCornerShape(peyvFieldRadius),
                colors = peyvFieldColors(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }
        Spacer(Modifier.height(space8))

        PeyvDateField(
            stringResource(R.string.cert_date),
            issueDate,
            { issueDate = it },
            Modifier.fillMaxWidth()
        )
        // The spacer and caption appear only while errorText is non-null. Edits to class, hours,
        // age or date don't clear it, so an earlier message stays until the student or the typed
        // level changes.
        errorText?.let {
            Spacer(Modifier.height(space8))
            Text(
                it,
                style = peyvCaptionStyle.copy(color = peyvDanger)
            )
        }
    }
}
