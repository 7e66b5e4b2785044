/*
 * Turns a per-item key function into an index-based key lookup.
 */
package com.example.alienglishschool

fun ClassStudentsItemKey(
    key: (Any?) -> Any,
    items: List<Any?>,
) = { index : Int -> key(items[index]) }
