/*
 * Draws one money row of a lazy list through StudentMoneyCard; a click launches a coroutine in the
 * held scope that clears the history state, then stores the row's student in the open-student
 * state.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class MoneyListItem(
    private val items: List<MoneyRow>,
    private val scope: CoroutineScope,
    private val openStudentDelegate: MutableState<Student?>,
    private val historyDelegate: MutableState<Student?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // Opening a student's card is remembered per coroutine scope and row
        val onClick: () -> Unit = remember(this@MoneyListItem.scope, row) {
            {
                // Qualified because the invoke parameter named scope is the LazyItemScope, not
                // this coroutine scope.
                this@MoneyListItem.scope.launch {
                    historyDelegate.value = null
                    openStudentDelegate.value = row.student
                }
            }
        }
        StudentMoneyCard(row, onClick)
    }
}
