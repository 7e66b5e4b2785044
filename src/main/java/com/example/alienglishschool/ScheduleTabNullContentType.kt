/*
 * A single shared function that ignores its argument and always returns null.
 */
package com.example.alienglishschool

object ScheduleTabNullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
