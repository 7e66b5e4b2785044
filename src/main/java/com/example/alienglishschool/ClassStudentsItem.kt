/*
 * Builds the row content for a lazy list of a class's enrolled students. The returned lambda takes
 * the enrollment and student pair at the given index and wraps it in a rounded card with a shadow.
 * The coroutine scope, class id and shared mutable states are not read here. They pass unchanged
 * to StudentRowContent, so the caller sees any change written through the same state objects.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * The lambda indexes items directly, so callers must pass indices below items.size, or it throws.
 */
fun ClassStudentsItem(
    items: List<Pair<Enrollment, Student>>,
    coroutineScope: CoroutineScope,
    classId: String,
    loading: MutableState<Boolean>,
    user: MutableState<AppUser?>,
    schoolClass: MutableState<SchoolClass?>,
    enrollments: MutableState<List<Enrollment>>,
    allStudents: MutableState<List<Student>>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (enrollment, student) = items[index]

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .shadow(
                5.dp,
                RoundedCornerShape(peyvCardRadius)
            ),
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface)
    ) {
        StudentRowContent(
            coroutineScope,
            student,
            enrollment,
            classId,
            loading,
            user,
            schoolClass,
            enrollments,
            allStudents
        )
    }
}
