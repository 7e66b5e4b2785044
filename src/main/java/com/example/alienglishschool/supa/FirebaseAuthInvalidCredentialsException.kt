/*
 * Exception for rejected credentials, fixing the error code to ERROR_INVALID_CREDENTIAL.
 */
package com.example.alienglishschool.supa

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseAuthException(message, "ERROR_INVALID_CREDENTIAL")
