/*
 * Plain exception type for a network failure, carrying only a message.
 */
package com.example.alienglishschool.supa

class FirebaseNetworkException(message: String) : Exception(message)
