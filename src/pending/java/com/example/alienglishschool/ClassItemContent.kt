/*
 * Draws one class from a lazy list as a shadowed, rounded card, and its tap hands that class and
 * every shared state holder to classCardClick. The holders come from the constructor, so every
 * card drawn by one instance reads and writes the same state objects.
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

/** Card for one class in the class list; tapping it opens that class. */
internal class ClassItemContent(
    private val items: List<SchoolClass>,
    private val scope: CoroutineScope,
    private val selectedClass: MutableState<SchoolClass?>,
    private val date: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val saved: MutableState<Boolean>,
    private val allStudents: MutableState<List<Student>>,
    private val roster: MutableState<List<Student>>,
    private val statuses: MutableState<Map<String, String>>,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws.
        val cls = items[index]
        // The shadow and the card both use peyvCardRadius, so the shadow follows the card's
        // rounded corners.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
                .shadow(elevation = 5.dp, shape = RoundedCornerShape(peyvCardRadius))
                .peyvRipple {
                    // The click uses the cls captured in this composition, so it opens the class
                    // shown at that moment. The constructor's scope is passed along unchanged.
                    classCardClick(
                        cls,
                        scope,
                        selectedClass,
                        date,
                        loading,
                        saved,
                        allStudents,
                        roster,
                        statuses,
                    )
                },
            shape = RoundedCornerShape(peyvCardRadius),
            colors = CardDefaults.cardColors(containerColor = peyvSurface),
        ) {
            ClassCardContent(cls)
        }
    }
}
