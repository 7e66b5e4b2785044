/*
 * Maps a list index to a content type: items[index] picks the class and contentType classifies it.
 */
package com.example.alienglishschool

//ANCHOR: ClassesScreenItemsContentType
class ClassesScreenItemsContentType(
    private val contentType: (SchoolClass) -> Any?,
    private val items: List<SchoolClass>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(
            items[index]
        )
}
//ANCHOR_END: ClassesScreenItemsContentType
