package com.example.alienglishschool

import kotlin.math.roundToInt

/** A class with a student's attendance counts in it. */
data class ClassAttendance(
    val schoolClass: SchoolClass,
    val present: Int,
    val late: Int,
    val absent: Int,
) {
    /**
     * Each recorded lesson counts once. For example, 3 present, 1 late and 1 absent give a total
     * of 5 and a rate of 80.
     */
    val total: Int get() = present + late + absent
    /** % of recorded lessons attended (present + late); 0 when nothing recorded. */
    val rate: Int get() = if (total == 0) 0
        else ((present + late).toDouble() / total * 100).roundToInt()
}
