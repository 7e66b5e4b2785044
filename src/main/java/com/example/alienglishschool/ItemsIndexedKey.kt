/*
 * Turns an (index, item) key function into an index-only lookup over the lessons.
 */
package com.example.alienglishschool

class ItemsIndexedKey(
    private val key: (index: Int, item: Lesson) -> Any,
    private val items: List<Lesson>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
