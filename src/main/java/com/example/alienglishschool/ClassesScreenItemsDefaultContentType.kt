/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.example.alienglishschool

//ANCHOR: ClassesScreenItemsDefaultContentType
object ClassesScreenItemsDefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
//ANCHOR_END: ClassesScreenItemsDefaultContentType
