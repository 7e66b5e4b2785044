/*
 * Maps a lazy list index to the content type of the ProgressRow at that position.
 */
package com.example.alienglishschool

internal class ProgressRowItemsContentType(
  private val contentType: (ProgressRow) -> Any?,
  private val items: List<ProgressRow>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
