/*
 * A function object that maps any item, including null, to null.
 */
package com.example.alienglishschool

object NullItemKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
