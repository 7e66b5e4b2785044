/*
 * Adapts a per-item content type function to an index-based lookup.
 */
package com.example.alienglishschool

fun ClassStudentsItemContentType(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
) = { index : Int -> contentType(items[index]) }
