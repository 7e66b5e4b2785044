/*
 * Looks up the SchoolClass at an index and returns its key.
 */
package com.example.alienglishschool

class SchoolClassItemsKey(
  private val key: (SchoolClass) -> Any?,
  private val items: List<SchoolClass>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
