package com.example.alienglishschool

/** Default content type for the class list: every row has none. */
val CheckInClassItemsNoKey: (Any?) -> Void? = { null }
