/*
 * Maps an index to contentType applied to that element of items; an out-of-range index throws.
 */
package com.example.alienglishschool

private class ItemContentTypeFunction(private val contentType: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
