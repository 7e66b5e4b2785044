/*
 * Adapts a per-item key function to index lookup by applying it to items[i].
 */
package com.example.alienglishschool

private class ThreadItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key.invoke(items[i])
}
