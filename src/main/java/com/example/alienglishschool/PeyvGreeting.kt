/*
 * Builds localized greeting text for Compose UI. It picks a time-of-day greeting from the clock,
 * then builds welcome and farewell strings that use it, fall back to fixed strings, and add an
 * optional name.
 */
package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import java.util.Calendar

/**
 * Reads an hour in 0..23 from the default time zone on each call; it is only a default argument,
 * so a caller can pass a fixed hour.
 */
private fun currentHour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

/** \u0632\u0645\u0627\u0646\u0628\u0646\u062f\u06cc: \u0635\u0628\u062d \u0628\u062e\u06cc\u0631 / \u0638\u0647\u0631 \u0628\u062e\u06cc\u0631 / \u0639\u0635\u0631 \u0628\u062e\u06cc\u0631 / \u0634\u0628 \u0628\u062e\u06cc\u0631. */
@Composable
fun peyvTimeGreeting(hour: Int = currentHour()): String? = when (hour) {
    in 6..11 -> stringResource(R.string.greet_morning)
    in 12..14 -> stringResource(R.string.greet_day)
    in 15..17 -> stringResource(R.string.greet_evening)
    in 18..23 -> stringResource(R.string.greet_night)
    else -> null
}

/** \u062e\u0648\u0634\u200c\u0622\u0627\u0645\u062f\u06af\u0648\u06cc\u06cc (\u0628\u0627 \u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc \u0648 \u0646\u0627\u0645\u200c\u0634\u062e\u0635 \u0627\u062e\u062a\u06cc\u0627\u0631\u06cc). */
@Composable
fun peyvWelcome(name: String): String {
    // Hours 0 to 5 give null: at hour 3 the base is greet_welcome, at hour 13 greet_day. A blank
    // name keeps the base alone.
    val base = peyvTimeGreeting() ?: stringResource(R.string.greet_welcome)
    return if (name.isBlank()) base else base + peyvComma() + " " + name
}

/** \u062e\u062f\u0627\u062d\u0627\u0641\u0638\u06cc (\u0628\u0627 \u0632\u0645\u0627\u0646\u200c\u0628\u0646\u062f\u06cc \u0648 \u0646\u0627\u0645\u200c\u0634\u062e\u0635 \u0627\u062e\u062a\u06cc\u0627\u0631\u06cc). */
@Composable
fun peyvFarewell(name: String): String {
    // The time greeting wins whenever it exists, so greet_farewell appears only for hours 0 to 5.
    val base = peyvTimeGreeting() ?: stringResource(R.string.greet_farewell)
    return if (name.isBlank()) base else base + peyvComma() + " " + name
}
