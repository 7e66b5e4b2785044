package com.example.alienglishschool

/** default content type for the exam [items]: none for every item. */
private object ExamNoContentType : (Any?) -> Any? {
    /**
     * Always null, so every exam item shares one content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
