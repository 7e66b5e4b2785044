/*
 * Turns a per-class content-type function into one looked up by list index.
 */
package com.example.alienglishschool

fun CheckInClassItemsContentType(contentType: (SchoolClass) -> Any?, items: List<SchoolClass>): (Int) -> Any? =
    { i -> contentType(items[i]) }
