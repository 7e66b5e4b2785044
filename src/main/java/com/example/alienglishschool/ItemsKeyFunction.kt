package com.example.alienglishschool

/**
 * Maps an item index to the key of the item at that index.
 */
class ItemsKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items' bounds throws IndexOutOfBoundsException rather than returning null.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
