/*
 * Maps a list index to the key of the student at that position; an index outside the list throws.
 */
package com.example.alienglishschool

private class ExamItemKeyAt(
    private val key: (Student) -> Any,
    private val items: List<Student>
) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
