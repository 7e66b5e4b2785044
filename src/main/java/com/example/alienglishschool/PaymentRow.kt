/*
 * Derives remaining, settled and started from one class's tuition and paid amounts.
 */
package com.example.alienglishschool

import kotlin.ranges.coerceAtLeast

// Tuition vs. paid amount for one class.

internal data class PaymentRow(
    val className: String,
    val tuition: Double,
    val paid: Double,
) {
    val remaining: Double get() = (tuition - paid).coerceAtLeast(0.0)
    /**
     * Zero tuition is never settled, even when something is paid.
     */
    val settled: Boolean get() = tuition > 0.0 && paid >= tuition
    val started: Boolean get() = paid > 0.0

}
