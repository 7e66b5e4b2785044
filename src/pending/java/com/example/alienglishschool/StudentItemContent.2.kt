/*
 * Draws one student from a list as a full-width rounded card with a shadow and leaves its contents
 * to StudentCardBody. The locale list, the scores map state and the saved flag pass unchanged to
 * that body, and this class itself reads only the student at the given index.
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
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.dp

private class StudentItemContent(
    private val items: List<Student>,
    private val englishOnly: LocaleList,
    private val scores: MutableState<Map<String, SaveState>>,
    private val saved: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Indexes the list directly, so i must be within its bounds.
        val student = items[i]
        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp)
                    .shadow(4.dp, RoundedCornerShape(peyvCardRadius)),
            shape = RoundedCornerShape(peyvCardRadius),
            colors = CardDefaults.cardColors(containerColor = peyvSurface),
            content = { com.example.alienglishschool.StudentCardBody(student, englishOnly, scores, saved) },
        )
    }
}
