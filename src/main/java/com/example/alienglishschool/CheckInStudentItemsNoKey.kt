package com.example.alienglishschool

/** Default content type for the student list: every row has none. */
val CheckInStudentItemsNoKey: (Any?) -> Void? = { null }
