/*
 * Turns a key function of index and item into a key lookup by index alone.
 */
package com.example.alienglishschool

class HomeTabAnnouncementKey(
    val key: (index: Int, item: Any?) -> Any,
    val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
