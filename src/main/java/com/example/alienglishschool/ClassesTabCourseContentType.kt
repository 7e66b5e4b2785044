package com.example.alienglishschool

internal class ClassesTabCourseContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    // Items have no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // Throws on a bad index, just as the key lookup does.
        items[index]
        return null
    }
}
