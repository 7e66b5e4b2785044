/*
 * Plain exception type for rate limiting, carrying only a message.
 */
package com.example.alienglishschool.supa

class FirebaseTooManyRequestsException(message: String) : Exception(message)
