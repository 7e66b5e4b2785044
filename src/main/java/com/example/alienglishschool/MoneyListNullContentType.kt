/*
 * A content-type function that ignores its item and always returns null.
 */
package com.example.alienglishschool

private object MoneyListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
