/*
 * Reads the item at an index, so an out-of-range index throws, then returns null.
 */
package com.example.alienglishschool

class HomeTabAnnouncementContentType(
    val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
