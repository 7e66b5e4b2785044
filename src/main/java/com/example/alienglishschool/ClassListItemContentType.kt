/*
 * Turns a list index into the content type of the class at that index.
 */
package com.example.alienglishschool

private class ClassListItemContentType(
    private val contentType: (SchoolClass) -> Any?,
    private val items: List<SchoolClass>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
