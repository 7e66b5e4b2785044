/*
 * Maps each index to a null content type after reading items[index].
 */
package com.example.alienglishschool

class ItemsIndexedContentType(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
