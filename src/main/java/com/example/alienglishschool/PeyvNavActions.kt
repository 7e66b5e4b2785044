package com.example.alienglishschool

/**
 * Callbacks for the buttons of the bottom navigation bar. Each one does
 * nothing unless it is given.
 */
data class PeyvNavActions(
    val onMenu: () -> Unit = {},
    val onHome: () -> Unit = {},
    val onMessages: () -> Unit = {},
    val onSearch: () -> Unit = {},
    val onNotifications: () -> Unit = {},
)
