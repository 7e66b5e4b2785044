package com.example.alienglishschool

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Per-student due/paid totals.
data class PaymentSummary(
    val studentId: String = "",
    val due: Double = 0.0,
    val paid: Double = 0.0,
) {
    val remaining: Double get() = (due - paid).coerceAtLeast(0.0)
    /**
     * Zero due never counts as settled. Due 50, paid 50 gives remaining 0 and settled true.
     */
    val isSettled: Boolean get() = remaining <= 0.0 && due > 0.0
    // Fill ratio for a progress bar. Clamps to [0,1] so an overpayment (paid > due)
    // never exceeds 1, and nothing due (due <= 0) gives 0.
    val progress: Float get() = if (due <= 0.0) 0f else (paid / due).coerceIn(0.0, 1.0).toFloat()
}
