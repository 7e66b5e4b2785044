/*
 * Defines two composables for the creator info: a small round button whose drawn scale follows its
 * own press state, and a dialog wrapper that builds e-mail and website actions. The wrapper turns
 * string resources and the current context into two remembered lambdas, then passes them with the
 * dismiss callback to a three-argument CreatorDialog overload that draws the card.
 */
package com.example.alienglishschool

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// Round info button that shrinks slightly while pressed.
@Composable
internal fun InfoButton(onClick: () -> Unit) {
    // The same source is given to clickable below, so its presses are what collectIsPressedAsState
    // observes; remember keeps it across recompositions.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Eases between 1 and 0.90 over peyvPressMillis milliseconds, so the 36 dp circle is drawn at
    // about 32.4 dp while pressed; the layout size stays 36 dp.
    val scale by animateFloatAsState(if (pressed) 0.90f else 1f, animationSpec = tween(peyvPressMillis), label = "infoScale")
    // Read here because stringResource is composable and cannot be called inside the semantics
    // lambda.
    val description = stringResource(R.string.creator_short)
    Box(
        modifier = Modifier
            .size(36.dp)
            .scale(scale)
            .clip(CircleShape)
            .background(
                brush = Brush.linearGradient(listOf(Color(0xFF34418C), Color(0xFF1B2452)))
            )
            .border(1.dp, Color(0x55CCD0CF), CircleShape)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            )
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center
    ) {
        // Force LTR layout direction for the icon.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The description is null because the enclosing box already carries the label, so it
            // is announced only once.
            Icon(
                Icons.Filled.Info,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}

// "About the creator" dialog with e-mail and website actions.
@Composable
internal fun CreatorDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val subject = stringResource(R.string.creator_title)
    val emailAddr = stringResource(R.string.creator_email)

    // Keyed on context, address and subject, so the lambda is rebuilt only when one of them
    // changes.
    val openEmail: () -> Unit = remember(context, emailAddr, subject) {
        {
            // Any exception from startActivity, such as ActivityNotFoundException when no app
            // handles the intent, is caught and dropped, so the tap does nothing instead of
            // crashing.
            runCatching {
                // With ACTION_SENDTO, a mailto URI limits the match to e-mail apps.
                val uri = Uri.parse("mailto:$emailAddr")
                context.startActivity(
                    Intent(Intent.ACTION_SENDTO, uri).putExtra(Intent.EXTRA_SUBJECT, subject)
                )
            }
        }
    }
    // Keyed only on context because the address it opens is fixed.
    val openSite: () -> Unit = remember(context) {
        {
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://creator.example/")))
            }
        }
    }

    // The fuller dialog in WelcomeScreen.4 draws the card in its own Dialog.
    CreatorDialog(onDismiss, openSite, openEmail)
}
