/*
 * Maps a list index to the key function's result for that item.
 */
package com.example.alienglishschool

class PracticeItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<PracticeItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
