/*
 * Maps a list index to a key: items[index] picks the class and key maps it.
 */
package com.example.alienglishschool

//ANCHOR: ClassesScreenItemsKey
class ClassesScreenItemsKey(
    private val key: (SchoolClass) -> Any?,
    private val items: List<SchoolClass>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
//ANCHOR_END: ClassesScreenItemsKey
