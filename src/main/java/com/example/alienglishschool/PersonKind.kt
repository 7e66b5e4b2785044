package com.example.alienglishschool

/**
 * Top-level private, so it is visible only within this file.
 */
private enum class PersonKind { STUDENT, TEACHER }
