/*
 * Draws the student at a list index as a full-width card with a bottom gap. Tapping the card puts
 * that student into the shared card state. The card shows the student's name and a level label
 * looked up in the shared levels list.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class CertificatesScreenStudentContent(
    private val items: List<Student>,
    private val cardFor: MutableState<Student?>,
    private val levels: MutableState<List<Level>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val s = items[i]
        PeyvCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = peyvCardGap),
            onClick = remember(s) { { cardFor.value = s } },
        ) {
            CertificatesScreenStudentLevels(s, levels)
        }
    }
}

// A card-tab row: the student's name, and the level when one is set.
@Composable
internal fun CertificatesScreenStudentLevels(student: Student, levels: MutableState<List<Level>>) {
    Text(student.fullName, style = peyvBodyStrongStyle)
    // Reading levels.value inside the composable makes this row recompose when the level list
    // changes.
    val level = LevelRepository.labelOf(levels.value, student.levelId)
    // A blank label draws no second line.
    if (level.isNotBlank()) Text(level, style = peyvCaptionStyle)
}
