/*
 * Builds the row content for a lazy list of students to choose from. Each row shows a round
 * initial badge and the student's full name, with a faint divider below. Tapping anywhere on the
 * row calls onPick with that row's student, so the caller handles what a selection means.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The index must be below items.size. Each row captures its own student, so a click reports that
 * row's entry rather than a later one.
 */
fun StudentPickerItem(
    items: List<Student>,
    onPick: (Student) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val student = items[index]

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .peyvRipple { onPick(student) }
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(peyvBlue.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center
        ) {
            // Shows only the first character of firstName, and an empty first name leaves the
            // badge blank.
            Text(
                student.firstName.take(1),
                color = peyvHeading,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.width(12.dp))

        Text(
            student.fullName,
            color = peyvHeading,
            fontSize = 15.sp
        )
    }

    HorizontalDivider(color = peyvDim(0.07f))
}
