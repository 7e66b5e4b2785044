/*
 * Key lambda that ignores its argument and always returns null.
 */
package com.example.alienglishschool

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
