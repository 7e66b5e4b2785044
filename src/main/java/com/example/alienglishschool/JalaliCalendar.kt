/*
 * Converts dates between the Gregorian and Jalali calendars through an integer day number, with
 * yearInfo giving each Jalali year its leap status and the March day of the Gregorian year on
 * which it starts. Public helpers build on these to check leap years and month lengths, find
 * weekdays and today's date, and read and write stored Gregorian YYYY-MM-DD strings.
 */
package com.example.alienglishschool

import java.util.Calendar
import java.util.Locale

object JalaliCalendar {
    data class Date(val year: Int, val month: Int, val day: Int)

    /**
     * Ascending Jalali years; yearInfo accepts only years from the first up to but not including
     * the last, and adds up leap counts over the spans between them.
     */
    private val BREAKS = intArrayOf(
        -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060,
        2097, 2192, 2262, 2324, 2394, 2456, 3178,
    )

    fun clampYear(jy: Int): Int = jy.coerceIn(MIN_YEAR, MAX_YEAR)

    private fun gregorianToJdn(gy: Int, gm: Int, gd: Int): Int {
        var gy = gy; var gm = gm
        /**
         * January and February count as months 10 and 11 of the previous year: for gm = 2, (2 - 8)
         * / 6 truncates to -1 and (2 + 9) % 12 is 11, while March gives 0 and 0.
         */
        gy = gy + (gm - 8) / 6
        gm = (gm + 9) % 12
        val gyy = gy + 100100
        return (gyy * 1461) / 4 + (153 * gm + 2) / 5 + gd - 34840408 - (gyy / 100) * 3 / 4 + 752
    }

    private fun jdnToGregorian(jdn: Int): Date {
        var j = 4 * jdn + 139361631
        j += ((4 * jdn + 183187720) / 146097) * 3 / 4 * 4 - 3908
        val i = ((j % 1461) / 4) * 5 + 308
        val gd = ((i % 153) / 5) + 1
        val gm = ((i / 153) % 12) + 1
        val gy = (j / 1461) - 100100 + (8 - gm) / 6
        return Date(gy, gm, gd)
    }

    /**
     * leap is 0 in a leap year, gYear is jy + 621, and march is the March day of gYear on which
     * Jalali month 1, day 1 falls.
     */
    private data class YearInfo(val leap: Int, val gYear: Int, val march: Int)

    private fun yearInfo(jy: Int): YearInfo {
        val gy = jy + 621
        var jp = BREAKS[0]
        if (jy < jp || jy >= BREAKS.last()) {
            throw IllegalArgumentException("Jalali year out of range: $jy")
        }
        var leapJ = -14
        // Length of the break period that contains jy
        var jump = 0
        for (i in 1 until BREAKS.size) {
            val jm = BREAKS[i]
            jump = jm - jp
            if (jy < jm) break
            leapJ += (jump / 33) * 8 + ((jump % 33) / 4)
            jp = jm
        }
        var n = jy - jp
        leapJ += (n / 33) * 8 + (((n % 33) + 3) / 4)
        if ((jump % 33) == 4 && (jump - n) == 4) leapJ += 1
        val leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150
        val march = 20 + leapJ - leapG
        if ((jump - n) < 6) {
            n = n - jump + ((jump + 4) / 33) * 33
        }
        /**
         * For example, n = 0 gives 0, a leap year, n = 1 gives 1, and n = 32 gives -1, which
         * becomes 4 below.
         */
        var leap = (((n + 1) % 33) - 1) % 4
        if (leap == -1) leap = 4
        return YearInfo(leap, gy, march)
    }

    fun isLeapYear(jy: Int): Boolean = yearInfo(jy).leap == 0

    fun monthLength(jy: Int, jm: Int): Int = when {
        jm <= 6 -> 31
        jm <= 11 -> 30
        isLeapYear(jy) -> 30
        else -> 29
    }

    private fun jalaliToJdn(jy: Int, jm: Int, jd: Int): Int {
        val y = yearInfo(jy)
        // Months 1 to 6 add 31 days each and later months 30, so jm = 7 adds 6 * 31 = 186 days and
        // jm = 8 adds 217 - 1 = 216.
        var jdn = gregorianToJdn(y.gYear, 3, y.march) + (jm - 1) * 31 - (jm / 7) * (jm - 7) + jd - 1
        return jdn
    }

    private fun jdnToJalali(jdn: Int): Date {
        var y = 0
        var g = jdnToGregorian(jdn)
        y = g.year - 621
        val r = yearInfo(y)
        var days = jdn - gregorianToJdn(r.gYear, 3, r.march)
        // days counts from the first day of the Jalali year; days = 40 gives month 2, day 10.
        if (days >= 0) {
            if (days <= 185) {
                return Date(y, 1 + days / 31, (days % 31) + 1)
            }
            days -= 186
        } else {
            // A negative offset falls in the previous year: days = -1 becomes 178, month 12 day
            // 29, or 179, day 30, when r.leap is 1.
            y -= 1
            days += 179
            if (r.leap == 1) days += 1
        }
        return Date(y, 7 + days / 30, (days % 30) + 1)
    }

    fun toJalali(gy: Int, gm: Int, gd: Int): Date = jdnToJalali(gregorianToJdn(gy, gm, gd))

    fun toGregorian(jy: Int, jm: Int, jd: Int): Date = jdnToGregorian(jalaliToJdn(jy, jm, jd))

    /** 0 = Saturday … 6 = Friday (Persian week) */
    fun weekdayIndex(jy: Int, jm: Int, jd: Int): Int {
        val g = toGregorian(jy, jm, jd)
        val cal = Calendar.getInstance().apply {
            clear()
            set(g.year, g.month - 1, g.day)
        }
        val sun = cal.get(Calendar.DAY_OF_WEEK) // Sunday=1 … Saturday=7
        // Saturday's 7 wraps to 0, while Sunday to Friday keep 1 to 6.
        return sun % 7
    }

    fun today(): Date {
        val cal = Calendar.getInstance()
        return toJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    /** Parse a stored Gregorian `YYYY-MM-DD` into a Jalali date. */
    fun parseStored(value: String): Date? {
        val parts = value.split("-")
        if (parts.size != 3) return null
        val y = parts[0].toIntOrNull() ?: return null
        val m = parts[1].toIntOrNull() ?: return null
        val d = parts[2].toIntOrNull() ?: return null
        if (m !in 1..12 || d !in 1..31) return null
        // yearInfo throws for a year outside the table's range, and that case returns null here.
        return runCatching { toJalali(y, m, d) }.getOrNull()
    }

    fun formatStored(jy: Int, jm: Int, jd: Int): String {
        val g = toGregorian(jy, jm, jd)
        // Locale.US keeps ASCII digits, as every stored date has, whatever the device locale.
        return String.format(Locale.US, "%04d-%02d-%02d", g.year, g.month, g.day)
    }

    /** Supported Jalali year range */
    const val MIN_YEAR = 1200
    const val MAX_YEAR = 1700
}
