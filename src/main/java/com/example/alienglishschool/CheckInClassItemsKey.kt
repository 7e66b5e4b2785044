/*
 * Maps a list index to its class's key; out-of-range indexes throw.
 */
package com.example.alienglishschool

fun CheckInClassItemsKey(key: (SchoolClass) -> Any, items: List<SchoolClass>): (Int) -> Any =
    { i -> key(items[i]) }
