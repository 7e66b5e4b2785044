package com.example.alienglishschool

/**
 * A certificate for a student. The level is held as its code plus its
 * names in Kurdish and Farsi.
 */
data class Certificate(
    val id: String = "",
    val code: String = "",

    val studentId: String = "",
    val studentName: String = "",
    val classId: String = "",
    val courseName: String = "",

    val levelId: String = "",
    val levelCode: String = "",
    val levelNameCkb: String = "",
    val levelNameFa: String = "",

    val grade: String = "",
    val hours: String = "",
    val issuedAt: Long = 0L,
    val revoked: Boolean = false,

    val language: String = ""
) {
    /** The level code and its name in the UI language; blank parts are skipped. */
    val levelText: String
        get() = listOf(
            levelCode,
            when (PeyvSession.uiLanguage()) {
                "fa" -> levelNameFa
                "en" -> levelNameEn(levelCode)
                else -> levelNameCkb
            }
        ).filter { it.isNotBlank() }.joinToString(" · ")
}
