/*
 * Gives each app feature a string id and pairs it with a label string resource in ALL, whose order
 * is kept by relevantFor. relevantFor filters ALL and keeps an id when
 * PeyvPermissions.defaultFor(role, id) is true or the id is in that role's optional set. Only
 * "student", "teacher" and "parent" have optional sets; any other role gets only its defaults. For
 * example, "teacher" keeps PAYMENTS through its optional set whatever defaultFor returns.
 */
package com.example.alienglishschool

/** Feature ids and their display labels. */
object PeyvFeature {
    /**
     * Ids are compared as exact strings, so "classBoard" and "class_board" would be different
     * features.
     */
    const val SCHEDULE = "schedule"
    const val ATTENDANCE = "attendance"
    const val GRADES = "grades"
    const val EXAMS = "exams"
    const val PROGRESS = "progress"
    const val LESSONS = "lessons"
    /**
     * Optional for both "student" and "parent", so either role sees it even without a default
     * grant.
     */
    const val PRACTICE = "practice"
    const val FILES = "files"
    const val PAYMENTS = "payments"
    const val EARNINGS = "earnings"
    const val ANNOUNCEMENTS = "announcements"
    const val CLASS_BOARD = "classBoard"
    const val MESSAGES = "messages"
    const val NOTIFICATIONS = "notifications"
    const val SEARCH = "search"
    /**
     * Optional for "teacher" and "parent" but not for "student".
     */
    const val AI_HELP = "aiHelp"
    const val ENROLMENT = "enrolment"
    /**
     * STUDENTS and PARENTS are optional only for "teacher".
     */
    const val STUDENTS = "students"
    const val PARENTS = "parents"
    const val TEACHERS = "teachers"
    const val CLASSES = "classes"
    const val LEVELS = "levels"
    const val PLACEMENT = "placement"
    const val TERMS = "terms"
    const val REPORTS = "reports"
    /**
     * No optional set contains ACCOUNTS, so a role lists it only when defaultFor grants it.
     */
    const val ACCOUNTS = "accounts"

    /** id to its displayable label. */
    val ALL: List<Pair<String, Int>> = listOf(
        SCHEDULE to R.string.feature_schedule,
        ATTENDANCE to R.string.feature_attendance,
        GRADES to R.string.feature_grades,
        EXAMS to R.string.feature_exams,
        PROGRESS to R.string.feature_progress,
        LESSONS to R.string.feature_lessons,
        PRACTICE to R.string.feature_practice,
        FILES to R.string.feature_files,
        PAYMENTS to R.string.feature_payments,
        EARNINGS to R.string.feature_earnings,
        ANNOUNCEMENTS to R.string.feature_announcements,
        CLASS_BOARD to R.string.feature_class_board,
        MESSAGES to R.string.feature_messages,
        NOTIFICATIONS to R.string.feature_notifications,
        SEARCH to R.string.feature_search,
        AI_HELP to R.string.feature_ai_help,
        ENROLMENT to R.string.feature_enrolment,
        STUDENTS to R.string.feature_students,
        PARENTS to R.string.feature_parents,
        TEACHERS to R.string.feature_teachers,
        CLASSES to R.string.feature_classes,
        LEVELS to R.string.feature_levels,
        PLACEMENT to R.string.feature_placement,
        TERMS to R.string.feature_terms,
        REPORTS to R.string.feature_reports,
        ACCOUNTS to R.string.feature_accounts,
    )

    /** The features relevant to a role: those it has by default plus the
     *  role's optional ones. */
    fun relevantFor(role: String): List<Pair<String, Int>> =
        ALL.filter { (id, _) -> PeyvPermissions.defaultFor(role, id) || id in optional(role) }

    /** Features a role does not have by default but may be given. */
    private fun optional(role: String): Set<String> = when (role) {
        "student" -> setOf(PRACTICE, SEARCH)
        "teacher" -> setOf(PAYMENTS, STUDENTS, PARENTS, REPORTS, AI_HELP, PLACEMENT)
        "parent" -> setOf(SEARCH, PRACTICE, AI_HELP)
        else -> emptySet()
    }
}
