package com.example.alienglishschool

/**
 * Which kind of person the report shows.
 */
internal enum class PersonKind { STUDENT, TEACHER }
