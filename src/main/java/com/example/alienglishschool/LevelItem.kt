/*
 * Shows the level at index as a card with its students, and routes the card's toggle, edit and
 * delete actions into the shared state holders.
 */
package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LevelItem(
    index: Int,
    items: List<Level>,
    byLevel: MutableState<Map<String, List<Student>>>,
    openLevelId: MutableState<String>,
    editing: MutableState<Level?>,
    confirmDelete: MutableState<Level?>
) {
    val level = items[index]
    val students = byLevel.value[level.id].orEmpty()
    val open = openLevelId.value == level.id
    LevelCard(
        level = level,
        students = students,
        expanded = open,
        onToggleStudents = { openLevelId.value = if (openLevelId.value == level.id) "" else level.id },
        onEdit = { editing.value = level },
        onDelete = { confirmDelete.value = level }
    )
}
