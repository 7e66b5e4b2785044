/*
 * Maps a list index to the content type of the student at that position.
 */
package com.example.alienglishschool

class CertificatesScreenStudentContentType(
    private val contentType: (Student) -> Any?,
    private val items: List<Student>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
