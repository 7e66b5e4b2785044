package com.example.alienglishschool

/**
 * A file attached to a class, with the audience it is meant for and its kind
 * (material or homework).
 */
data class ClassDocument(
    val id: String = "",
    val classId: String = "",
    val name: String = "",
    val url: String = "",
    val uploadedBy: String = "",
    val uploadedByRole: String = "",
    val sizeBytes: Long = 0,
    val createdAt: Long = 0,
    /** One of [AUDIENCE_CLASS], [AUDIENCE_TEACHER] or [AUDIENCE_ADMIN]. */
    val audience: String = AUDIENCE_CLASS,
    /** [KIND_MATERIAL] or [KIND_HOMEWORK]. */
    val kind: String = KIND_MATERIAL,
    val studentId: String = "",
    val language: String = "",
) {
    /**
     * Audience and kind are plain strings, so nothing rejects other values. Compare against these
     * constants rather than retyping the literals, or a typo silently matches nothing.
     */
    companion object {
        const val AUDIENCE_CLASS = "class"
        const val AUDIENCE_TEACHER = "teacher"
        const val AUDIENCE_ADMIN = "admin"

        const val KIND_MATERIAL = "material"
        const val KIND_HOMEWORK = "homework"
    }
}
