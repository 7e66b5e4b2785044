/*
 * Adapts a per-item content-type function to index lookup by applying it to items[i].
 */
package com.example.alienglishschool

private class ThreadItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
