/*
 * Builds the practice screen's text labels, section headers and icons as private composable
 * lambdas, each reading a string resource and a theme color when it is composed. Each receiver
 * type fits a different slot: LazyItemScope for lazy-list items, RowScope for button content, and
 * no receiver for plain slots. No state is shared. Because stringResource only works during
 * composition, these lambdas must be invoked from inside a composable.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

/** Section headers shown above the audio and video lists */

private val practiceAudioHeader: @Composable LazyItemScope.() -> Unit = {
    PeyvSectionHeader(stringResource(R.string.practice_audio))
}

/**
 * The video header matches the audio header, differing only in its string resource.
 */
private val practiceVideoHeader: @Composable LazyItemScope.() -> Unit = {
    PeyvSectionHeader(stringResource(R.string.practice_video))
}

/**
 * The RowScope receiver lets this lambda be passed directly as a Button or TextButton content
 * block.
 */
private val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.delete), color = peyvDanger)
}

private val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel), color = peyvInkMuted)
}

/**
 * It has no receiver, so it fits slots typed as a plain composable, such as a dialog's text.
 */
private val confirmDeleteText: @Composable () -> Unit = {
    Text(stringResource(R.string.confirm_delete), color = peyvInk)
}

private val okButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok), color = peyvPurple)
}

/**
 * The content description reuses the delete string, so screen readers announce the same word as
 * the delete button label.
 */
private val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = peyvDanger)
}

private val okDialogButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok), color = peyvPurple)
}

/**
 * The close icon is labelled with the cancel string, not a separate close string.
 */
private val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.cancel), tint = peyvInkFaint)
}

/**
 * SemiBold sets this label apart from the regular-weight cancel label.
 */
private val saveButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.save), color = peyvPurple, fontWeight = FontWeight.SemiBold)
}

private val cancelDialogButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel), color = peyvInkMuted)
}

private val practiceAddText: @Composable () -> Unit = {
    Text(stringResource(R.string.practice_add), fontWeight = FontWeight.Bold, color = peyvInk)
}

private val practiceTitleText: @Composable () -> Unit = {
    Text(stringResource(R.string.practice_title))
}

private val practiceDescriptionText: @Composable () -> Unit = {
    Text(stringResource(R.string.practice_description))
}
