/*
 * Maps a list index to the key of the student there.
 */
package com.example.alienglishschool

class CertificatesScreenStudentKey(
    private val key: (Student) -> Any,
    private val items: List<Student>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
