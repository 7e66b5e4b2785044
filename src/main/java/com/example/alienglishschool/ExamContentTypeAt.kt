/*
 * Returns contentType's result for the item at a given index.
 */
package com.example.alienglishschool

private class ExamContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
