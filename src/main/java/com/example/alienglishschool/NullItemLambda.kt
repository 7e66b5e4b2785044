/*
 * A single shared callback that ignores its argument and always returns null.
 */
package com.example.alienglishschool

object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
