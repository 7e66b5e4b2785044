/*
 * Turns a per-level content-type function into one that takes an index into items.
 */
package com.example.alienglishschool

	private class LevelItemContentType(
		private val contentType: (Level) -> Any?,
		private val items: List<Level>,
		) : (Int) -> Any? {
		override fun invoke(index: Int) = contentType(items[index])
	}
