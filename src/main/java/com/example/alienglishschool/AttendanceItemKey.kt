/*
 * Implements a one-argument function that returns null for every input.
 */
package com.example.alienglishschool

object AttendanceItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
