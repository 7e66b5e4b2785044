package com.example.alienglishschool

/** Stable key for LazyColumn slots — mirrors [items] index mapping. */
internal class ClassBoardItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Announcement>,
) : (Int) -> Any {
    /**
     * Index must lie within items; duplicate keys across posts make LazyColumn throw.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
