/*
 * Maps a list index to its student's key; out-of-range indexes throw.
 */
package com.example.alienglishschool

fun CheckInStudentItemsKey(key: (Student) -> Any, items: List<Student>): (Int) -> Any =
    { i -> key(items[i]) }
