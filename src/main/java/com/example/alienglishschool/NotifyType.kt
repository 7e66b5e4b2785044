/*
 * Each kind is a compile-time const string, inlined wherever it is used.
 */
package com.example.alienglishschool

/** The notification kinds, as stored in [Notification.type]. */
object NotifyType {
    const val ABSENT = "absent"
    const val LATE = "late"
    const val EXAM = "exam"
    const val GRADE = "grade"
    const val PAYMENT = "payment"
    const val ANNOUNCEMENT = "announcement"
    /**
     * The stored values drop the underscore that these constant names carry.
     */
    const val CHECK_IN = "checkin"
    const val CHECK_OUT = "checkout"
}
