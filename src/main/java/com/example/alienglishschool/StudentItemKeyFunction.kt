/*
 * Maps a list index to the key of the student stored there.
 */
package com.example.alienglishschool

internal class StudentItemKeyFunction(
    private val key: (Student) -> Any,
    private val items: List<Student>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
