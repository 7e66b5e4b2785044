/*
 * Gives the key that the supplied function derives from the course at an index.
 */
package com.example.alienglishschool

internal class ScheduleTabCourseKey(
    val key: (item: CourseRow) -> Any,
    val items: List<CourseRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
