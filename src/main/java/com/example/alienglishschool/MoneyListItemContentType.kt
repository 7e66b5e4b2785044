/*
 * Turns a list index into the content type of the money row there.
 */
package com.example.alienglishschool

private class MoneyListItemContentType(
    private val contentType: (MoneyRow) -> Any?,
    private val items: List<MoneyRow>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
