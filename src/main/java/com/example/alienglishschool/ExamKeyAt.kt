/*
 * Gives the key that key derives for the item at an index.
 */
package com.example.alienglishschool

private class ExamKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
