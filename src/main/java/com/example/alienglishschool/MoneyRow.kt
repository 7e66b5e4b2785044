package com.example.alienglishschool

/**
 * A student's balance: what they owe, what they've paid, and what's left.
 */
internal data class MoneyRow(
    val student: Student,
    val due: Double,
    val paid: Double,
) {
    /**
     * Overpayment never goes negative: due 100, paid 120 gives remaining 0.
     */
    val remaining: Double get() = (due - paid).coerceAtLeast(0.0)

    /** Settled = there's something owed and it's all paid. A student with nothing due
     *  (due = 0) is not "settled". */
    val settled: Boolean get() = due > 0.0 && remaining <= 0.0
}
