/*
 * Maps a list index to the content type of the student at that position, which may be null.
 */
package com.example.alienglishschool

private class ExamItemTypeAt(
    private val contentType: (Student) -> Any?,
    private val items: List<Student>
) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
