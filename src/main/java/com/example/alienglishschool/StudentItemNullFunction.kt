package com.example.alienglishschool

/** Default content type for student items: none. */
internal object StudentItemNullFunction : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null content type, whatever its value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
