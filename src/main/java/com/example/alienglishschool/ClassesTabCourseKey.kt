/*
 * Turns a two-argument key function into an index lookup over items.
 */
package com.example.alienglishschool

internal class ClassesTabCourseKey<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
