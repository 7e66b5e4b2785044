/*
 * Maps a list index to the key of the class stored there.
 */
package com.example.alienglishschool

internal class ClassItemKeyFunction(
    private val key: (SchoolClass) -> Any,
    private val items: List<SchoolClass>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
