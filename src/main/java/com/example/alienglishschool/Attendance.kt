/*
 * Holds one attendance record with a status string and check-in and check-out times, where a time
 * of zero means that event has not happened.
 */
package com.example.alienglishschool

/** A register entry for one student in one class on one [date]. */
data class Attendance(
    val id: String = "",
    val classId: String = "",
    val studentId: String = "",
    val date: String = "",
    val status: String = STATUS_PRESENT,
    val checkInAt: Long = 0L,
    val checkOutAt: Long = 0L
) {
    /**
     * Zero, the default, and any negative value both count as not checked in.
     */
    val isCheckedIn get() = checkInAt > 0L
    val isCheckedOut get() = checkOutAt > 0L

    companion object {
        const val STATUS_PRESENT = "present"
        const val STATUS_LATE = "late"
        const val STATUS_ABSENT = "absent"
        /**
         * Lists the statuses in the order present, late, absent.
         */
        val STATUSES = listOf(STATUS_PRESENT, STATUS_LATE, STATUS_ABSENT)
    }
}
