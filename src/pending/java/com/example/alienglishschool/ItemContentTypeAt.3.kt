/*
 * Turns a list index into that item's content type, for index-based list APIs.
 */
package com.example.alienglishschool

class ItemContentTypeAt(
    private val contentType: (PracticeItem) -> Any?,
    private val items: List<PracticeItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
