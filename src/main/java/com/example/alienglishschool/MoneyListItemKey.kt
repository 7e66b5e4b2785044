/*
 * Turns a list index into the key of the money row there.
 */
package com.example.alienglishschool

private class MoneyListItemKey(
    private val key: (MoneyRow) -> Any,
    private val items: List<MoneyRow>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
