/*
 * Turns a per-student content-type function into one looked up by list index.
 */
package com.example.alienglishschool

fun CheckInStudentItemsContentType(contentType: (Student) -> Any?, items: List<Student>): (Int) -> Any? =
    { i -> contentType(items[i]) }
