/*
 * Adapts a per-item content-type function to an index-based one by first looking up the item at
 * that index in items.
 */
package com.example.alienglishschool

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
