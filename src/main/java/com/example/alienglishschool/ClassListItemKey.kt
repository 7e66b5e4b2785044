/*
 * Turns a list index into the key of the class there.
 */
package com.example.alienglishschool

private class ClassListItemKey(
    private val key: (SchoolClass) -> Any,
    private val items: List<SchoolClass>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
