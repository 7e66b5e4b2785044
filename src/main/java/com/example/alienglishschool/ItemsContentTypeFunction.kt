package com.example.alienglishschool

/**
 * Maps an item index to the content type of the item at that index.
 */
class ItemsContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie within items, and the list is read on every call.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
