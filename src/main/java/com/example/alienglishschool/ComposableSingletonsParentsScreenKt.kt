/*
 * Holds fixed composable lambdas that draw the labels and icons for the delete, unlink, edit and
 * link-child controls. Each lambda reads its text from string resources when it is composed, so it
 * follows the current locale, and takes its colours from the shared peyv palette values. Lambdas
 * with a RowScope receiver fit Row-based content slots, while the others take no receiver. Because
 * they capture nothing, each one is created once and reused.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

/**
 * Composable lambdas used by ParentsScreen.kt that capture no state.
 */
object ComposableSingletonsParentsScreenKt {
    /**
     * The danger colour marks the destructive action, paired with the muted cancelDeleteText.
     */
    internal val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.delete),
            color = peyvDanger,
        )
    }
    internal val cancelDeleteText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.cancel),
            color = peyvInkMuted,
        )
    }
    internal val confirmDeleteText: @Composable () -> Unit = @Composable {
        Text(
            stringResource(R.string.confirm_delete),
            color = peyvInk,
        )
    }
    /**
     * The delete string doubles as the icon's content description for accessibility services.
     */
    internal val deleteIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Delete,
            stringResource(R.string.delete),
            tint = peyvDanger,
        )
    }
    /**
     * The Close icon's description names the unlink action rather than closing.
     */
    internal val unlinkChildIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Close,
            stringResource(R.string.parent_unlink_child),
            tint = peyvInkGhost,
        )
    }
    /**
     * Without a colour argument, these labels take their colour and style from the surrounding
     * text style.
     */
    internal val parentNameText: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.parent_name))
    }
    internal val teacherPhoneText: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.teacher_phone))
    }
    internal val emailText: @Composable () -> Unit = @Composable {
        Text(stringResource(R.string.email))
    }
    /**
     * SemiBold purple sets the confirming action apart from the muted cancel, and saveLinkText
     * repeats this same styling.
     */
    internal val saveEditText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.save),
            color = peyvPurple,
            fontWeight = FontWeight.SemiBold,
        )
    }
    internal val cancelEditText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.cancel),
            color = peyvInkMuted,
        )
    }
    internal val linkChildText: @Composable () -> Unit = @Composable {
        Text(
            stringResource(R.string.parent_link_child),
            color = peyvInk,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val saveLinkText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.save),
            color = peyvPurple,
            fontWeight = FontWeight.SemiBold,
        )
    }
    internal val cancelLinkText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.cancel),
            color = peyvInkMuted,
        )
    }
}
