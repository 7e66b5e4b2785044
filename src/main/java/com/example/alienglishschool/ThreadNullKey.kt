package com.example.alienglishschool

// Default item mapping that yields no value for any item
private val ThreadNullKey: (Any?) -> Any? = { null }
