/*
 * Turns an item-to-key function into an index-based one that reads the item from the list.
 */
package com.example.alienglishschool

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
