/*
 * Builds the navigation menu for a role. baseMenuFor picks a fixed, ordered list of PeyvMenuEntry
 * values for each role string. peyvMenuFor then appends a trash entry to that list and drops each
 * entry whose feature PeyvPermissions.can rejects. Entries with a null feature are never dropped,
 * so those destinations (certificates, settings, myclasses, children, childcertificates,
 * mycertificates and trash) stay visible whatever the permissions say. Filtering keeps the
 * original order, so the order written here is the order the menu shows.
 */
package com.example.alienglishschool

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.EditCalendar
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.Grade
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material.icons.outlined.Rule
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Stairs
import androidx.compose.material.icons.outlined.SupervisorAccount
import androidx.compose.material.icons.outlined.WorkspacePremium

/**
 * Role strings are matched exactly: "admin", "teacher" and "parent" get their own lists. Any other
 * value, including a different case such as "Admin", falls through to the else list with mygrades,
 * mypayments and the like. Many entries share one feature. For example, admin's reports and
 * personreport both use "reports", and calendar, myschedule and childschedule all use "schedule".
 * So one permission check shows or hides several destinations at once. Icons repeat too: BarChart
 * marks both progress and reports, and EditNote marks both grades and exams.
 */
private fun baseMenuFor(role: String): List<PeyvMenuEntry> = when (role) {
    "admin" -> listOf(
        PeyvMenuEntry(R.string.menu_calendar, R.string.menu_calendar_sub, Icons.Outlined.EditCalendar, "calendar", "schedule"),
        PeyvMenuEntry(R.string.menu_terms, R.string.menu_terms_sub, Icons.Outlined.CalendarMonth, "terms", "terms"),
        PeyvMenuEntry(R.string.menu_levels, R.string.menu_levels_sub, Icons.Outlined.Stairs, "levels", "levels"),
        PeyvMenuEntry(R.string.menu_placement, R.string.menu_placement_sub, Icons.Outlined.Rule, "placement", "placement"),
        PeyvMenuEntry(R.string.menu_teachers, R.string.menu_teachers_sub, Icons.Outlined.School, "teachers", "teachers"),
        PeyvMenuEntry(R.string.menu_classes, R.string.menu_classes_sub, Icons.AutoMirrored.Outlined.MenuBook, "classes", "classes"),
        PeyvMenuEntry(R.string.menu_students, R.string.menu_students_sub, Icons.Outlined.Groups, "students", "students"),
        PeyvMenuEntry(R.string.menu_parents, R.string.menu_parents_sub, Icons.Outlined.SupervisorAccount, "parents", "parents"),
        PeyvMenuEntry(R.string.menu_payments, R.string.menu_payments_sub, Icons.Outlined.CreditCard, "payments", "payments"),
        PeyvMenuEntry(R.string.menu_teacher_pay, R.string.menu_teacher_pay_sub, Icons.Outlined.Payments, "teacherpay", "earnings"),
        PeyvMenuEntry(R.string.menu_practice, R.string.menu_practice_sub, Icons.Outlined.RecordVoiceOver, "practice", "practice"),
        PeyvMenuEntry(R.string.menu_progress, R.string.menu_progress_sub, Icons.Outlined.BarChart, "progress", "progress"),
        PeyvMenuEntry(R.string.menu_reports, R.string.menu_reports_sub, Icons.Outlined.BarChart, "reports", "reports"),
        PeyvMenuEntry(R.string.menu_person_report, R.string.menu_person_report_sub, Icons.Outlined.Person, "personreport", "reports"),
        PeyvMenuEntry(R.string.menu_certificates, R.string.menu_certificates_sub, Icons.Outlined.WorkspacePremium, "certificates"),
        PeyvMenuEntry(R.string.menu_settings, R.string.menu_settings_sub, Icons.Outlined.Settings, "settings"),
        PeyvMenuEntry(R.string.menu_accounts, R.string.menu_accounts_sub, Icons.Outlined.Badge, "accounts", "accounts")
    )
    "teacher" -> listOf(
        PeyvMenuEntry(R.string.menu_calendar, R.string.menu_calendar_sub, Icons.Outlined.EditCalendar, "calendar", "schedule"),
        PeyvMenuEntry(R.string.menu_my_classes, R.string.menu_my_classes_sub, Icons.AutoMirrored.Outlined.MenuBook, "myclasses"),
        PeyvMenuEntry(R.string.menu_teacher_schedule, R.string.menu_teacher_schedule_sub, Icons.Outlined.CalendarMonth, "myschedule", "schedule"),
        PeyvMenuEntry(R.string.menu_checkin, R.string.menu_checkin_sub, Icons.Outlined.EventAvailable, "checkin", "attendance"),
        PeyvMenuEntry(R.string.menu_attendance, R.string.menu_attendance_sub, Icons.Outlined.FactCheck, "attendance", "attendance"),
        PeyvMenuEntry(R.string.menu_grades, R.string.menu_grades_sub, Icons.Outlined.EditNote, "grades", "grades"),
        PeyvMenuEntry(R.string.menu_exams, R.string.menu_exams_sub, Icons.Outlined.EditNote, "exams", "exams"),
        PeyvMenuEntry(R.string.menu_placement, R.string.menu_placement_sub, Icons.Outlined.Rule, "placement", "placement"),
        PeyvMenuEntry(R.string.menu_progress, R.string.menu_progress_sub, Icons.Outlined.BarChart, "progress", "progress"),
        PeyvMenuEntry(R.string.menu_practice, R.string.menu_practice_sub, Icons.Outlined.RecordVoiceOver, "practice", "practice"),
        PeyvMenuEntry(R.string.menu_earnings, R.string.menu_earnings_sub, Icons.Outlined.Payments, "myearnings", "earnings"),
        PeyvMenuEntry(R.string.menu_ask_ai, R.string.menu_ask_ai_sub, Icons.Outlined.AutoAwesome, "askai", "aiHelp")
    )
    "parent" -> listOf(
        PeyvMenuEntry(R.string.menu_children, R.string.menu_children_sub, Icons.Outlined.SupervisorAccount, "children"),
        PeyvMenuEntry(R.string.menu_calendar, R.string.menu_calendar_sub, Icons.Outlined.EditCalendar, "calendar", "schedule"),
        PeyvMenuEntry(R.string.menu_child_payments, R.string.menu_child_payments_sub, Icons.Outlined.CreditCard, "childpayments", "payments"),
        PeyvMenuEntry(R.string.menu_child_schedule, R.string.menu_child_schedule_sub, Icons.Outlined.CalendarMonth, "childschedule", "schedule"),
        PeyvMenuEntry(R.string.menu_child_grades, R.string.menu_child_grades_sub, Icons.Outlined.Grade, "childgrades", "grades"),
        PeyvMenuEntry(R.string.menu_child_attendance, R.string.menu_child_attendance_sub, Icons.Outlined.EventAvailable, "childattendance", "attendance"),
        PeyvMenuEntry(R.string.menu_child_progress, R.string.menu_child_progress_sub, Icons.Outlined.BarChart, "childprogress", "progress"),
        PeyvMenuEntry(R.string.menu_child_certificates, R.string.menu_child_certificates_sub, Icons.Outlined.WorkspacePremium, "childcertificates"),
        PeyvMenuEntry(R.string.menu_ask_ai, R.string.menu_ask_ai_sub, Icons.Outlined.AutoAwesome, "askai", "aiHelp")
    )
    else -> listOf(
        PeyvMenuEntry(R.string.menu_calendar, R.string.menu_calendar_sub, Icons.Outlined.EditCalendar, "calendar", "schedule"),
        PeyvMenuEntry(R.string.menu_my_schedule, R.string.menu_my_schedule_sub, Icons.Outlined.CalendarMonth, "myschedule", "schedule"),
        PeyvMenuEntry(R.string.menu_placement, R.string.menu_placement_sub, Icons.Outlined.Rule, "placement", "placement"),
        PeyvMenuEntry(R.string.menu_my_grades, R.string.menu_my_grades_sub, Icons.Outlined.Grade, "mygrades", "grades"),
        PeyvMenuEntry(R.string.menu_my_attendance, R.string.menu_my_attendance_sub, Icons.Outlined.EventAvailable, "myattendance", "attendance"),
        PeyvMenuEntry(R.string.menu_my_certificates, R.string.menu_my_certificates_sub, Icons.Outlined.WorkspacePremium, "mycertificates"),
        PeyvMenuEntry(R.string.menu_practice, R.string.menu_practice_sub, Icons.Outlined.RecordVoiceOver, "practice", "practice"),
        PeyvMenuEntry(R.string.menu_ask_ai, R.string.menu_ask_ai_sub, Icons.Outlined.AutoAwesome, "askai", "aiHelp"),
        PeyvMenuEntry(R.string.my_payments, R.string.my_payments_sub, Icons.Outlined.CreditCard, "mypayments", "payments")
    )
}

/**
 * Menu entries for [role] plus the trash entry, filtered by
 * `PeyvPermissions.can`; entries without a feature are always shown.
 */
fun peyvMenuFor(role: String): List<PeyvMenuEntry> =
    (baseMenuFor(role) + PeyvMenuEntry(R.string.menu_trash, R.string.menu_trash_sub, Icons.Outlined.DeleteOutline, "trash"))
        .filter { it.feature == null || PeyvPermissions.can(it.feature) }
