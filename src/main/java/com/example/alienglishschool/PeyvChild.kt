package com.example.alienglishschool

import androidx.compose.runtime.mutableStateOf

/**
 * The currently selected child, kept as Compose state.
 */
object PeyvChild {
    /**
     * Backed by Compose state so composables reading id or name recompose on select and clear.
     */
    private val idState = mutableStateOf("")
    private val nameState = mutableStateOf("")

    /** Id of the selected child; blank when none is chosen. */
    var id: String
        get() = idState.value; private set(v) {idState.value = v }
    /** Display name of the selected child. */
    var name: String
        get() = nameState.value; private set(v) {nameState.value = v }
    val chosen: Boolean get() = id.isNotBlank()

    fun select(student: Student) { id = student.id; name = student.fullName }
    /** Selects the only child automatically when nothing is chosen yet. */
    fun selectIfSingle(children: List<Student>) {
        // An empty list, several children or an existing choice leave the selection unchanged.
        if (!chosen && children.size == 1) select(children.first())
    }
    fun clear() { id = ""; name = "" }
}
