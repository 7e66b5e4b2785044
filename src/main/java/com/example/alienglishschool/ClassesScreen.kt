package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Maps a short day code to its localized day label; unknown codes fall back to Friday.
@Composable
fun dayLabel(code: String): String = when (code) {
    "thu" -> stringResource(R.string.day_thu)
    "sat" -> stringResource(R.string.day_sat)
    "mon" -> stringResource(R.string.day_mon)
    "tue" -> stringResource(R.string.day_tue)
    "wed" -> stringResource(R.string.day_wed)
    "sun" -> stringResource(R.string.day_sun)
    else -> stringResource(R.string.day_fri)
}
