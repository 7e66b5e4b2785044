/*
 * Maps a list index to the content type of the student stored there.
 */
package com.example.alienglishschool

internal class StudentItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Student>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
