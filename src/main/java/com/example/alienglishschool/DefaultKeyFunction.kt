/*
 * Singleton function object that returns null for every item passed in.
 */
package com.example.alienglishschool

private object DefaultKeyFunction : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
