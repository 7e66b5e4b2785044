/*
 * Draws one row of a lazy payment list by passing the payment at the given index to PaymentRow.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class PaymentListItem(
    private val items: List<Payment>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val payment = items[index]
        PaymentRow(payment = payment)
    }
}
