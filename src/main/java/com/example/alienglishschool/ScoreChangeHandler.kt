/*
 * Stores a student's raw score text under their id, to be parsed only when saving.
 */
package com.example.alienglishschool

import androidx.compose.runtime.snapshots.SnapshotStateMap

private class ScoreChangeHandler(
    private val scores: SnapshotStateMap<String, String>,
    private val student: Student,
) : (String) -> Unit {
    override fun invoke(value: String) {
        scores[student.id] = value
    }
}
