package com.example.alienglishschool

/** default content type for the school [items]: none for every item. */
private object SchoolClassNoContentType : (Any?) -> Any? {
    /**
     * Always null, so every school item shares one content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
