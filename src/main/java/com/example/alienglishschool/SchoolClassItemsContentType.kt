/*
 * Looks up the SchoolClass at an index and returns its content type.
 */
package com.example.alienglishschool

class SchoolClassItemsContentType(
  private val contentType: (SchoolClass) -> Any?,
  private val items: List<SchoolClass>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
