/*
 * Draws one school class from a list as a full-width rounded card with a shadow, whose body is
 * ClassCardBody and whose tap runs a ClassCardClick. The holder keeps the list, a coroutine scope
 * and seven MutableState holders, and it hands all of the holders unchanged to the click handler.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

private class ClassItemContent(
    private val items: List<SchoolClass>,
    private val coroutineScope: CoroutineScope,
    private val selectedClass: MutableState<SchoolClass?>,
    private val type: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val saved: MutableState<Boolean>,
    private val allStudents: MutableState<List<Student>>,
    private val roster: MutableState<List<RosterRecord>>,
    private val scores: MutableState<Map<String, SaveState>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Indexes the list directly, so i must be within its bounds.
        val sc = items[i]
        val modifier =
            Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
                .shadow(5.dp, RoundedCornerShape(peyvCardRadius))
        // remember keyed on the class and the scope keeps one handler per item across
        // recompositions and builds a new one only when either changes.
        val onClick = remember(sc, coroutineScope) { ClassCardClick(sc, coroutineScope, selectedClass, type, loading, saved, allStudents, roster, scores) }
        Card(
            modifier = modifier.peyvRipple(onClick = onClick),
            shape = RoundedCornerShape(peyvCardRadius),
            colors = CardDefaults.cardColors(containerColor = peyvSurface),
            content = { ClassCardBody(sc) },
        )
    }
}
