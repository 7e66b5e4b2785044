/*
 * Two composable lambdas with a ColumnScope receiver show muted body text for a person who is not
 * enrolled or who has no classes.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal val notEnrolledText: @Composable ColumnScope.() -> Unit = {
    Text(stringResource(R.string.not_enrolled), style = peyvBodyMutedStyle)
}

internal val noClassesText: @Composable ColumnScope.() -> Unit = {
    Text(stringResource(R.string.no_classes), style = peyvBodyMutedStyle)
}
