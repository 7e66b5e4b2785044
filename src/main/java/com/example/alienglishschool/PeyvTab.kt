package com.example.alienglishschool

/**
 * The app's tabs.
 */
enum class PeyvTab { HOME, CLASSES, SCHEDULE }
