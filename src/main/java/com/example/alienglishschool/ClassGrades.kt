package com.example.alienglishschool

/** A class with a student's grades in it. */
data class ClassGrades(
    val schoolClass: SchoolClass,
    val grades: List<Grade>,
) {
    /**
     * This is null rather than 0.0 when there are no grades. For example, scores 4.0 and 5.0 give
     * 4.5.
     */
    val average: Double? get() = if (grades.isEmpty()) null else grades.sumOf { it.score } / grades.size
}
