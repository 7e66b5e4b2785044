/*
 * Defines the four role name strings used by permission checks, plus a list of them.
 */
@file:JvmName("PeyvPermissionsKt")

package com.example.alienglishschool

/** The four Peyv roles. */
const val ROLE_ADMIN = "admin"
const val ROLE_TEACHER = "teacher"
const val ROLE_STUDENT = "student"
const val ROLE_PARENT = "parent"

val PEYV_ROLES = listOf(ROLE_ADMIN, ROLE_TEACHER, ROLE_STUDENT, ROLE_PARENT)
