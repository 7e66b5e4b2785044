/*
 * Turns a list index into that item's key, using the given key function.
 */
package com.example.alienglishschool

class ItemKeyAt(
    private val key: (PracticeItem) -> Any?,
    private val items: List<PracticeItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
