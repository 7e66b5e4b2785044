package com.example.alienglishschool

/** Orders schedule entries by the class's start time. */
class ScheduleStartTimeComparator<T> : Comparator<ScheduleEntry> {
    /**
     * Equal start times compare as 0, so a stable sort keeps their order.
     */
    override fun compare(a: ScheduleEntry, b: ScheduleEntry): Int =
        compareValues(a.schoolClass.startTime, b.schoolClass.startTime)
}
