/*
 * Sorts teachers by name, using the natural ascending order of the name's type.
 */
package com.example.alienglishschool

class TeacherByNameComparator : Comparator<Teacher> {
    override fun compare(a: Teacher, b: Teacher) = compareValues(a.name, b.name)
}
