/*
 * Process-wide singleton reached through getInstance, whose collection call only wraps the name in
 * a new CollectionReference.
 */
package com.example.alienglishschool.supa

class FirebaseFirestore private constructor() {
    fun collection(name: String): CollectionReference = CollectionReference(name)

    companion object {
        private val instance = FirebaseFirestore()
        @JvmStatic fun getInstance(): FirebaseFirestore = instance
    }
}
