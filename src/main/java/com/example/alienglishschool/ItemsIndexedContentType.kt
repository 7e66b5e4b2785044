package com.example.alienglishschool

class ItemsIndexedContentType(
    private val items: List<Lesson>,
) : (Int) -> Any? {
    /**
     * An index outside items still throws, matching ItemsIndexedKey's bounds behaviour.
     */
    override fun invoke(index: Int): Any? {
        // The item is looked up but every item shares the same (null) content type
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        return null
    }
}
