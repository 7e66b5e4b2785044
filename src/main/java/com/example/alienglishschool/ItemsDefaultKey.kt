package com.example.alienglishschool

/**
 * Default item provider that returns `null` for every item.
 */
object ItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Nothing? admits only null, so this never yields a key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
