/*
 * Turns an item-to-content-type function into an index-based one that looks up the item in the
 * list first.
 */
package com.example.alienglishschool

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
