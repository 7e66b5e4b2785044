/*
 * Maps a lazy list index to the key of the ProgressRow at that position.
 */
package com.example.alienglishschool

internal class ProgressRowItemsKey(
  private val key: (ProgressRow) -> Any?,
  private val items: List<ProgressRow>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
