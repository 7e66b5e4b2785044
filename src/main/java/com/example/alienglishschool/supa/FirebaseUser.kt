/*
 * Signed-in user holding an id and an optional email address.
 */
package com.example.alienglishschool.supa

class FirebaseUser(val uid: String, val email: String?) {
    /** Always null. */
    val displayName: String? get() = null
}
