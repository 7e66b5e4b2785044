/*
 * Pairs a SchoolClass with a teacher name and a level label.
 */
package com.example.alienglishschool

data class ScheduleEntry(val schoolClass: SchoolClass, val teacherName: String, val levelLabel: String)
