/*
 * Maps a list index to the content type of the class stored there.
 */
package com.example.alienglishschool

internal class ClassItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<SchoolClass>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
