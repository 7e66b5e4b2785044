/*
 * Maps a list index to the key of the exam at that position; an index outside the list throws.
 */
package com.example.alienglishschool

private class ExamItemKeyAtOther(
    private val key: (Exam) -> Any,
    private val items: List<Exam>
) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
