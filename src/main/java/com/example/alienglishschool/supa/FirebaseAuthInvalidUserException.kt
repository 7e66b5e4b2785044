/*
 * Exception for missing users, with the error code defaulting to ERROR_USER_NOT_FOUND.
 */
package com.example.alienglishschool.supa

class FirebaseAuthInvalidUserException(message: String, errorCode: String = "ERROR_USER_NOT_FOUND") : FirebaseAuthException(message, errorCode)
