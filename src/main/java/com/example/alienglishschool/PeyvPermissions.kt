/*
 * Decides what each role, or the signed-in user, may see and do in the app. Per-feature checks go
 * through can, which lets admin through, then uses the user's own permissions map, then falls back
 * to the role defaults in defaultFor. Role-based checks go through canForRole, which applies the
 * signed-in user's overrides only when that user holds the role being asked about. canOpen maps a
 * destination name to one of these gates. visibleClasses filters a class list by role and
 * enrollments.
 */
package com.example.alienglishschool

object PeyvPermissions {
    /**
     * A null user counts as a student, so only the student defaults apply. A stored false override
     * denies a feature even when the role default allows it.
     */
    fun can(feature: String, user: AppUser? = PeyvSession.current): Boolean {
        val role = user?.role ?: ROLE_STUDENT
        // Admin returns before overrides are read, so an admin's permissions map never restricts
        // anything.
        if (role == ROLE_ADMIN) return true
        val custom = user?.permissions?.get(feature)
        if (custom != null) return custom
        return defaultFor(role, feature)
    }

    /**
     * When the signed-in user has the given role, defer to their own
     * toggles. Otherwise fall back to the role default.
     */
    fun canForRole(feature: String, role: String): Boolean {
        if (role == ROLE_ADMIN) return true
        val me = PeyvSession.current
        // For example, a signed-in teacher asking about role "parent" gets defaultFor("parent",
        // feature), not the teacher's own overrides.
        if (me?.role == role) return can(feature, me)
        return defaultFor(role, feature)
    }

    // Role default for a student/teacher/parent. Admin is unrestricted.
    fun defaultFor(role: String, feature: String): Boolean = when (role) {
        // Each set lists the features that are on by default for that role, and any other name is
        // off unless overridden. For example, "reports" and "teachers" appear in no set.
        ROLE_STUDENT -> feature in setOf(
            "grades", "attendance", "schedule", "exams", "placement",
            "practice", "aiHelp", "messages", "announcements", "files",
            "payments", "notifications", "lessons"
        )
        ROLE_TEACHER -> feature in setOf(
            "grades", "attendance", "schedule", "exams", "files",
            "practice", "messages", "announcements", "classBoard",
            "lessons", "progress", "earnings", "notifications", "search"
        )
        ROLE_PARENT -> feature in setOf(
            "grades", "attendance", "schedule", "exams",
            "payments", "messages", "announcements", "notifications", "progress"
        )
        // can and canForRole return for admin before calling this, so this branch only serves
        // direct callers.
        ROLE_ADMIN -> true
        else -> false
    }

    /**
     * These management gates never consult feature flags or overrides: only the exact admin role
     * string passes.
     */
    fun canManageTerms(role: String): Boolean = role == ROLE_ADMIN
    fun canManageClasses(role: String): Boolean = role == ROLE_ADMIN
    fun canManageTeachers(role: String): Boolean = role == ROLE_ADMIN
    fun canManageStudents(role: String): Boolean = role == ROLE_ADMIN
    fun canManageParents(role: String): Boolean = role == ROLE_ADMIN
    fun canManageLevels(role: String): Boolean = role == ROLE_ADMIN
    fun canManageAccounts(role: String): Boolean = role == ROLE_ADMIN

    fun canViewPayments(role: String): Boolean = canForRole("payments", role)
    /**
     * "reports" is in no default set, so a non-admin passes only through a true override stored on
     * a signed-in user who holds that same role.
     */
    fun canViewReports(role: String): Boolean = canForRole("reports", role)

    /**
     * A teacher passes only if canForRole also agrees. Students and parents fail here even when
     * their overrides enable the feature.
     */
    fun canTakeAttendance(role: String): Boolean =
        role == ROLE_ADMIN || (role == ROLE_TEACHER && canForRole("attendance", role))

    fun canEnterGrades(role: String): Boolean =
        role == ROLE_ADMIN || (role == ROLE_TEACHER && canForRole("grades", role))

    fun canManageExams(role: String): Boolean =
        role == ROLE_ADMIN || (role == ROLE_TEACHER && canForRole("exams", role))

    fun canUploadFiles(role: String): Boolean =
        role == ROLE_ADMIN || (role == ROLE_TEACHER && canForRole("files", role))

    fun canManagePractice(role: String): Boolean =
        role == ROLE_ADMIN || (role == ROLE_TEACHER && canForRole("practice", role))

    fun canPostAnnouncements(role: String): Boolean =
        role == ROLE_ADMIN || (role == ROLE_TEACHER && canForRole("announcements", role))

    /** Posting to a class board. Admin always; teachers by permission. */
    fun canPostToClassBoard(role: String): Boolean =
        role == ROLE_ADMIN || (role == ROLE_TEACHER && canForRole("classBoard", role))

    /** Progress view. Admin always; other roles by permission. */
    fun canViewProgress(role: String): Boolean = canForRole("progress", role)

    /** Teacher views their own earnings. */
    fun canViewOwnEarnings(role: String): Boolean =
        role == ROLE_TEACHER && canForRole("earnings", role)

    /** In/out check-in. Same gate as attendance. */
    fun canCheckStudentsInAndOut(role: String): Boolean = canTakeAttendance(role)

    /** See the teacher directory. Admin always; teachers by permission. */
    fun canViewTeacherDirectory(role: String): Boolean =
        role == ROLE_ADMIN || (role == ROLE_TEACHER && canForRole("teachers", role))

    /** All student records. Admin only. */
    fun canViewAllStudents(role: String): Boolean = role == ROLE_ADMIN

    /** Student contact details. Admin + teacher only. */
    fun canViewStudentContactDetails(role: String): Boolean =
        role == ROLE_ADMIN || role == ROLE_TEACHER

    /**
     * Whether the given role may open a destination. Unknown destinations
     * are open.
     */
    fun canOpen(role: String, destination: String): Boolean = when (destination) {
        "terms" -> canManageTerms(role)
        "classes" -> canManageClasses(role)
        "myclasses" -> role == ROLE_ADMIN || role == ROLE_TEACHER
        "students" -> canViewAllStudents(role)
        "classstudents" -> role != ROLE_STUDENT && role != ROLE_PARENT
        "teachers" -> canViewTeacherDirectory(role)
        "parents" -> canManageParents(role)
        "levels" -> canManageLevels(role)
        "accounts" -> canManageAccounts(role)
        "payments" -> role == ROLE_ADMIN
        "mypayments" -> role != ROLE_PARENT && canForRole("payments", role)
        "calendar" -> can("schedule")
        "reports" -> canViewReports(role)
        "personreport" -> canViewReports(role)
        "attendance" -> canTakeAttendance(role)
        "checkin" -> canCheckStudentsInAndOut(role)
        "certificates" -> role == ROLE_ADMIN
        "mycertificates" -> role == ROLE_STUDENT
        "settings" -> role == ROLE_ADMIN
        "progress" -> (role == ROLE_ADMIN || role == ROLE_TEACHER) && canForRole("progress", role)
        "classlessons" -> true
        "teacherpay" -> role == ROLE_ADMIN
        "myschedule" -> role != ROLE_PARENT && canForRole("schedule", role)
        "children" -> role == ROLE_PARENT
        "childprogress" -> role == ROLE_PARENT && canForRole("progress", role)
        "childgrades" -> role == ROLE_PARENT && canForRole("grades", role)
        "childattendance" -> role == ROLE_PARENT && canForRole("attendance", role)
        "childschedule" -> role == ROLE_PARENT && canForRole("schedule", role)
        "childpayments" -> role == ROLE_PARENT && canForRole("payments", role)
        "mygrades" -> role != ROLE_PARENT && canForRole("grades", role)
        "myattendance" -> role != ROLE_PARENT && canForRole("attendance", role)
        "practice" -> can("practice")
        "askai" -> can("aiHelp")
        "trash" -> true
        "search" -> can("search")
        "messages" -> can("messages")
        "notifications" -> can("notifications")
        "placement" -> can("placement")
        "myearnings" -> canViewOwnEarnings(role)
        "childcertificates" -> role == ROLE_PARENT
        "exams" -> canManageExams(role)
        "grades" -> canEnterGrades(role)
        else -> true
    }

    /**
     * Classes the given user can see (role-based, not per-feature flag):
     *  - admin: all
     *  - teacher: classes they teach
     *  - student: classes they're enrolled in
     *  - parent: classes linked to the given enrollments
     */
    fun visibleClasses(
        user: AppUser?,
        all: List<SchoolClass>,
        enrollments: List<Enrollment> = emptyList(),
    ): List<SchoolClass> = when (user?.role) {
        ROLE_ADMIN -> all
        // Classes with a blank teacherId never match, so a teacher whose teacherId is blank sees
        // an empty list.
        ROLE_TEACHER -> all.filter { it.teacherId.isNotBlank() && it.teacherId == user?.teacherId }
        ROLE_PARENT -> {
            // No student filter is applied for parents, so every enrollment passed in contributes
            // its class.
            val ids = enrollments.map { it.classId }.toSet()
            all.filter { it.id in ids }
        }
        else -> {
            // student (or unknown): classes they're enrolled in
            val ids = enrollments.filter { it.studentId == user?.studentId }
                .map { it.classId }.toSet()
            // Students and any other role, including a null user, see only classes from
            // enrollments whose studentId equals the user's studentId.
            all.filter { it.id in ids }
        }
    }
}
