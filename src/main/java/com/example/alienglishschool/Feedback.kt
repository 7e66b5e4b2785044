package com.example.alienglishschool

/** a message [text] to show, and whether it reports an error ([isError]). */
internal data class Feedback(val text: String, val isError: Boolean)
