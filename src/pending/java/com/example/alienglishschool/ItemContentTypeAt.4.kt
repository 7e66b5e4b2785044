/*
 * Turns a per-term content-type lambda into a lookup by list index.
 */
package com.example.alienglishschool

private class ItemContentTypeAt(
    private val contentType: (Term) -> Any?,
    private val items: List<Term>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
