/*
 * Holds one student's placement record, with a default for every field, and derives its stage by
 * comparing the status string exactly against the companion constants.
 */
package com.example.alienglishschool

data class Placement(
    val id: String = "",
    val studentId: String = "",
    val studentName: String = "",
    val status: String = STATUS_REQUESTED,
    val requestedAt: Long = 0L,
    val scheduledDate: String = "",
    val scheduledTime: String = "",
    val teacherId: String = "",
    val teacherName: String = "",
    val score: Int = 0,
    val resultLevelId: String = "",
    val resultLevelOrder: Int = 0,
    val note: String = ""
) {
    /**
     * A status matching none of the constants makes all three flags false, yet isOutstanding still
     * reports true.
     */
    val isRequested: Boolean get() = status == STATUS_REQUESTED
    val isScheduled: Boolean get() = status == STATUS_SCHEDULED
    val isPlaced: Boolean get() = status == STATUS_PLACED

    /**
     * "Outstanding" = anything still needing a level: requested, scheduled.
     */
    val isOutstanding: Boolean get() = !isPlaced

    companion object {
        const val STATUS_REQUESTED = "requested"
        const val STATUS_SCHEDULED = "scheduled"
        const val STATUS_PLACED = "placed"

        /**
         * Placement itself never checks status against this list.
         */
        val STATUSES = listOf(STATUS_REQUESTED, STATUS_SCHEDULED, STATUS_PLACED)
    }
}
