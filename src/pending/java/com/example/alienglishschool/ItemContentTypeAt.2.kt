/*
 * Maps an index to contentType of items[index]; an index outside items throws.
 */
package com.example.alienglishschool

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
