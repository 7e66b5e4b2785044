/*
 * Carries a merge flag, and merge() is the only way to create one.
 */
package com.example.alienglishschool.supa

class SetOptions private constructor(val merge: Boolean) {
    companion object {
        /**
         * JvmStatic lets Java call SetOptions.merge() without going through Companion.
         */
        @JvmStatic
        fun merge() = SetOptions(true)
    }
}
