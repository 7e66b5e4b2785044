/*
 * Turns a per-level key function into one that takes an index into items.
 */
package com.example.alienglishschool

	private class LevelItemKey(
		private val key: (Level) -> Any,
		private val items: List<Level>,
		) : (Int) -> Any {
		override fun invoke(index: Int) = key(items[index])
	}
