package com.example.alienglishschool

class TrashItemContentType(
    private val items: List<TrashGroup>,
) : (Int) -> Any? {

    // All items share the default content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here before null is returned.
        items[index]
        return null
    }
}
