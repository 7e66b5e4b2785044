package com.example.alienglishschool.supa

/** Authentication failure carrying an error code (Firebase parity names). */
open class FirebaseAuthException(
    message: String,
    val errorCode: String = "ERROR_UNKNOWN"
) : Exception(message)
