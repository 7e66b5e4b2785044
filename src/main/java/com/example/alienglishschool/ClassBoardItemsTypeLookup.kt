package com.example.alienglishschool

/** Content type for LazyColumn slots — mirrors [items] index mapping. */
internal class ClassBoardItemsTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Announcement>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; the result only groups slots.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
