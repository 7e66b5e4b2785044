/*
 * Shows the school's AI chat link and lets the user open it in an outside app. The school settings
 * are loaded once when the screen first composes, and a placeholder card shows until they arrive.
 * If the link gives no usable web URL, an empty-state message replaces the content. Otherwise a
 * card shows the note and the URL, and a button fires an ACTION_VIEW intent for that URL. The only
 * shared state is the loaded settings and a flag that records whether the last launch attempt
 * found no app.
 */
package com.example.alienglishschool

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp

/**
 * Ask AI — opens the school's AI chat link (aiLink) in an external browser via
 * an ACTION_VIEW intent.
 */
@Composable
fun AskAiScreen(onBack: () -> Unit = {}) {
    val context = LocalContext.current
    // Null means the settings have not loaded yet, which selects the skeleton branch below.
    var settings by remember { mutableStateOf<SchoolSettings?>(null) }
    // This flag is set on each button press: true when no activity can handle the intent, and
    // false again after a later launch succeeds, so the error line goes away on a good retry.
    var noBrowserError by remember { mutableStateOf(false) }

    // The Unit key makes this run once, when the screen enters composition, and not on each
    // recomposition. Assigning settings triggers the recomposition that leaves the skeleton.
    LaunchedEffect(Unit) {
        settings = SettingsRepository.get()
    }

    PeyvScreen(title = stringResource(R.string.menu_ask_ai), onBack = onBack) {
        // Copying the delegated var into a local val lets the null check smart-cast current to
        // non-null for the rest of the block.
        val current = settings
        if (current == null) {
            PeyvSkeletonCards(count = 1)
            return@PeyvScreen
        }
        // An empty result from peyvAsWebLink is treated as no link being configured.
        val url = peyvAsWebLink(current.aiLink)
        if (url.isEmpty()) {
            PeyvEmptyState(
                icon = Icons.Outlined.AutoAwesome,
                message = stringResource(R.string.ask_ai_not_set),
                modifier = Modifier.fillMaxWidth()
            )
            return@PeyvScreen
        }
        Column(
            modifier = Modifier.peyvVerticalScroll(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(space8))
            PeyvCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(R.string.ask_ai_title),
                    color = peyvInk,
                    fontSize = 16.sp
                )
                Spacer(Modifier.height(space8))
                Text(
                    text = current.aiNote.ifBlank { stringResource(R.string.ask_ai_default_note) },
                    color = peyvInkMuted,
                    fontSize = 13.sp
                )
                Spacer(Modifier.height(space12))
                // The URL reads left to right, so its Text is laid out LTR
                // regardless of the surrounding layout direction.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // Long URLs are cut to two lines with an ellipsis; the button still uses the
                    // full url.
                    Text(
                        text = url,
                        color = peyvInkFaint,
                        fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            Spacer(Modifier.height(space16))
            PeyvPrimaryButton(
                text = stringResource(R.string.ask_ai_open),
                onClick = {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                    noBrowserError = try {
                        context.startActivity(intent)
                        false
                    } catch (e: ActivityNotFoundException) {
                        true
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )
            if (noBrowserError) {
                Spacer(Modifier.height(space8))
                Text(
                    text = stringResource(R.string.ask_ai_no_browser),
                    color = peyvDanger,
                    fontSize = 12.sp
                )
            }
            Spacer(Modifier.height(space8))
            // This notice always shows below the button, whether or not a launch has been tried.
            Text(
                text = stringResource(R.string.ask_ai_leaves_app),
                color = peyvInkFaint,
                fontSize = 11.sp
            )
            Spacer(Modifier.height(space24))
        }
    }
}
