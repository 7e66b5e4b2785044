/*
 * Content-type lambda that ignores its argument and always returns null.
 */
package com.example.alienglishschool

object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
