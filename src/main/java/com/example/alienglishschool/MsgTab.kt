/*
 * Three fixed tab states, in ordinal order INBOX, SENT, then COMPOSE.
 */
package com.example.alienglishschool

internal enum class MsgTab { INBOX, SENT, COMPOSE }
