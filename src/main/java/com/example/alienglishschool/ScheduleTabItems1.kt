package com.example.alienglishschool

object ScheduleTabItems1 : (Any?) -> Any? {
    /**
     * Gives null for every item, whatever the item is.
     */
    override fun invoke(it: Any?) = null
}
