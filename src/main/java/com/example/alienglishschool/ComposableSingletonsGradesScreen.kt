/*
 * Keeps the grades screen's back icon as one composable lambda in a singleton, built once and
 * reused; the auto-mirrored arrow flips in right-to-left layouts.
 */
package com.example.alienglishschool

import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable

object ComposableSingletonsGradesScreen {
    internal val backIcon: @Composable () -> Unit =
        @Composable { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.back), tint = com.example.alienglishschool.peyvPurple) }
}
