/*
 * Passes each index and its item to key and returns the result.
 */
package com.example.alienglishschool

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
