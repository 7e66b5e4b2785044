/*
 * Returns null for every level, so all levels share one content type.
 */
package com.example.alienglishschool

	private object DefaultContentType : (Level) -> Any? {
		override fun invoke(item: Level) = null
	}
