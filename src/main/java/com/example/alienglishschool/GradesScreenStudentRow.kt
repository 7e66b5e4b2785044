/*
 * Draws one student's line in the grades list: a tinted circle holding the first letter of the
 * first name, the full name, and a narrow decimal field for the score. The field reads and writes
 * a shared map of raw score strings keyed by student id, and every edit clears the saved flag.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.text.take

/**
 * The receiver limits calls to inside a Column; the weight below comes from the Row's own scope.
 */
@Composable
private fun ColumnScope.GradesScreenStudentRow(
    student: Student,
    englishOnly: LocaleList,
    scores: MutableState<Map<String, String>>,
    saved: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(peyvBlue.copy(alpha = 0.20f)),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) gives an empty string for an empty first name, so the circle stays blank
            // instead of throwing.
            Text(
                text = student.firstName.take(1),
                color = peyvHeading,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.width(12.dp))

        // Weight 1f gives the name all width left after the avatar, spacer and the 90.dp field, so
        // the field keeps its size beside long names.
        Text(
            text = student.fullName,
            modifier = Modifier.weight(1f),
            color = peyvHeading,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )

        // A student with no entry shows an empty field; text is kept unparsed, so partial input
        // like "7." stays until saving.
        OutlinedTextField(
            value = scores.value[student.id] ?: "",
            onValueChange = remember(student) {
                { value: String ->
                    scores.value = scores.value + (student.id to value)
                    // Any edit, even one that restores the previous value, marks the grades
                    // unsaved.
                    saved.value = false
                }
            },
            modifier = Modifier
                .clip(RoundedCornerShape(peyvFieldRadius))
                .width(90.dp),
            textStyle = peyvLtrFieldStyle,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                hintLocales = englishOnly,
            ),
            singleLine = true,
            shape = RoundedCornerShape(peyvFieldRadius),
            colors = peyvFieldColors(),
        )
    }
}
