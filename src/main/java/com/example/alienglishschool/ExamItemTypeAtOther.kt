/*
 * Maps a list index to the content type of the exam at that position, which may be null.
 */
package com.example.alienglishschool

private class ExamItemTypeAtOther(
    private val contentType: (Exam) -> Any?,
    private val items: List<Exam>
) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
