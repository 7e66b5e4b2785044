/*
 * Sorts exams newest first by passing the dates to compareValues in reverse order.
 */
package com.example.alienglishschool

private class ExamDateDescending : Comparator<Exam> { override fun compare(a: Exam, b: Exam): Int = compareValues(b.date, a.date) }
