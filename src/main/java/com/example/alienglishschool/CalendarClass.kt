package com.example.alienglishschool

/**
 * A class on the calendar with a level label and the term it runs in.
 * A blank [termStart] or [termEnd] leaves that side of the term open.
 */
data class CalendarClass(
    val schoolClass: SchoolClass,
    val levelLabel: String,
    val termStart: String,
    val termEnd: String
) {
    /** Whether this class meets on [dayCode] for the date [stored], within its term. */
    fun runsOn(stored: String, dayCode: String): Boolean {
        if (dayCode !in schoolClass.days) return false
        // Dates compare as plain strings, so stored and term dates must share a format that sorts
        // in date order; both term ends are inclusive.
        if (termStart.isNotBlank() && stored < termStart) return false
        if (termEnd.isNotBlank() && stored > termEnd) return false
        return true
    }
}
