/*
 * A key function that ignores its argument and returns null for any item.
 */
package com.example.alienglishschool

private object NullItemKeyOther : (Any) -> Nothing? { override fun invoke(item: Any): Nothing? = null }
