/*
 * Holds one level's code, two localized names, order and active flag, and picks its display name
 * by interface language.
 */
package com.example.alienglishschool

// ئاستەکان: ئاست (مۆدڵی داتا)
data class Level(
    val id: String = "",
    val code: String = "",
    val nameCkb: String = "",
    val nameFa: String = "",
    val order: Int = 0,
    val isActive: Boolean = true
) {
    val name: String
        get() {
            val l = PeyvSession.uiLanguage()
            return when (l) {
                "en" -> levelNameEn(code).ifBlank { nameCkb.ifBlank { nameFa } }
                "fa" -> nameFa.ifBlank { nameCkb }
                else -> nameCkb.ifBlank { nameFa }
            }
        }
    /**
     * Blank parts are dropped, so code A1 with a blank name gives just A1.
     */
    val label: String get() = listOf(code, name).filter { it.isNotBlank() }.joinToString(" · ")
}
