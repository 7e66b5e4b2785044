/*
 * Gives the content type that the supplied function assigns to the course at an index.
 */
package com.example.alienglishschool

internal class ScheduleTabCourseContentType(
    val contentType: (item: CourseRow) -> Any?,
    val items: List<CourseRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
