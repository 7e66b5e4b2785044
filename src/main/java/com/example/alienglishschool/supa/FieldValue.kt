package com.example.alienglishschool.supa

/**
 * Sentinel values for special field writes (Firestore parity).
 */
sealed class FieldValue {
    /** Delete the field. */
    object Delete : FieldValue()

    /** Add values to an array field. */
    class Union(val values: List<Any?>) : FieldValue()

    /** Remove values from an array field. */
    class Remove(val values: List<Any?>) : FieldValue()

    companion object {
        @JvmStatic fun delete(): FieldValue = Delete
        @JvmStatic fun arrayUnion(vararg v: Any?): FieldValue = Union(v.toList())
        @JvmStatic fun arrayRemove(vararg v: Any?): FieldValue = Remove(v.toList())
    }
}
