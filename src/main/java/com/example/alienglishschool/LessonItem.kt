/*
 * Holds one note, link or file entry attached to a lesson and its class, with defaults for every
 * field.
 */
package com.example.alienglishschool

// وانەوارەکان: پێکهاتەکانی وانە (مۆدڵی داتا)
data class LessonItem(
    val id: String = "",
    val lessonId: String = "",
    val classId: String = "",
    val type: String = TYPE_NOTE, // note | link | file
    val title: String = "",
    val body: String = "",
    val url: String = "",
    val sizeBytes: Long = 0,
    val authorName: String = "",
    val createdAt: Long = 0
) {
    /**
     * The type field defaults to TYPE_NOTE, but nothing here limits it to these three values.
     */
    companion object {
        const val TYPE_NOTE = "note"
        const val TYPE_LINK = "link"
        const val TYPE_FILE = "file"
    }
}
