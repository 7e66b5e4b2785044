/*
 * Returns a content type function that ignores its argument and yields null.
 */
package com.example.alienglishschool

fun StudentPickerNullContentType(
) = { _ : Any? -> null }
