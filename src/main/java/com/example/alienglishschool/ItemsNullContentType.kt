/*
 * Content-type function that returns null for every item given.
 */
package com.example.alienglishschool

private object ItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
