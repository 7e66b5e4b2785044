package com.example.alienglishschool

/** Default content type for LazyColumn slots: none for every item. */
internal object ClassBoardItemsNullKey : (Any?) -> Any? {
    /**
     * Returning null for every item gives all slots one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
