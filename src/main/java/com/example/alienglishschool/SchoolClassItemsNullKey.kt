/*
 * Accepts any item, ignores it and always returns null.
 */
package com.example.alienglishschool

// LazyListScope#items overloads
object SchoolClassItemsNullKey : (Any?) -> Void? {
  override fun invoke(item: Any?): Void? = null
}
