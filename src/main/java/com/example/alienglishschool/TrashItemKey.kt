/*
 * Adapts an (index, item) key lambda into an index-only key function over a fixed list.
 */
package com.example.alienglishschool

class TrashItemKey(
    private val key: (index: Int, item: TrashGroup) -> Any,
    private val items: List<TrashGroup>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(index, items[index])
}
