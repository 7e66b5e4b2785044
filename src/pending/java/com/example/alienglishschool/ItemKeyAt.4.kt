/*
 * Turns a per-term key lambda into a lookup by list index.
 */
package com.example.alienglishschool

private class ItemKeyAt(
    private val key: (Term) -> Any,
    private val items: List<Term>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
