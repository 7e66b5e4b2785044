/*
 * Draws one enrolled student as a row: a circular avatar with an initial, the full name, an
 * optional phone line and a delete button. Deleting removes the enrollment and then reloads
 * through the same shared states that enrollStudent updates.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Besides setting loading, the row passes the shared states straight to reload after a delete; it
 * displays only the student's fields.
 */
@Composable
internal fun StudentRowContent(
    scope: CoroutineScope,
    student: Student,
    enrollment: Enrollment,
    classId: String,
    loading: MutableState<Boolean>,
    user: MutableState<AppUser?>,
    schoolClass: MutableState<SchoolClass?>,
    enrollments: MutableState<List<Enrollment>>,
    allStudents: MutableState<List<Student>>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar shows the first character of the first name. If the name is empty, take(1)
        // returns an empty string, not an error.
        Box(
            modifier = Modifier.size(38.dp).clip(CircleShape).background(peyvBlue.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) { Text(student.firstName.take(1), color = peyvHeading, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column all the width left after the avatar and spacer, which
        // pushes the delete button to the row's end.
        Column(Modifier.weight(1f)) {
            Text(student.fullName, color = peyvHeading, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // Phone numbers are always laid out left-to-right
            if (student.phone.isNotEmpty()) CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) { StudentPhone(student) }
        }
        // Loading is set before the delete starts. The work runs in the caller's scope, so it is
        // bound to that scope's lifetime, and reload gets the same states to refresh the list.
        IconButton(onClick = { scope.launch { loading.value = true; EnrollmentRepository.delete(enrollment.id); reload(classId, loading, user, schoolClass, enrollments, allStudents) } }) { Icon(Icons.Default.Delete, "حذف", tint = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Shows the phone dimmed to half strength. The caller wraps it in a left-to-right layout and shows
 * it only when the phone is not empty.
 */
@Composable
private fun StudentPhone(student: Student) {
    Text(student.phone, color = peyvDim(0.5f), fontSize = 13.sp)
}
