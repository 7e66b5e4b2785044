/*
 * Sorts students by full name, using the natural ascending order of the name's type.
 */
package com.example.alienglishschool

class StudentByFullNameComparator : Comparator<Student> {
    override fun compare(a: Student, b: Student) = compareValues(a.fullName, b.fullName)
}
