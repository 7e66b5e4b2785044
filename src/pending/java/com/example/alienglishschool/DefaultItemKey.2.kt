/*
 * A key function that returns null for every item it receives.
 */
package com.example.alienglishschool

object DefaultItemKey : ((Any?) -> Any?) {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
