/*
 * Turns a per-item content-type function into an index lookup over items.
 */
package com.example.alienglishschool

class PracticeItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<PracticeItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
