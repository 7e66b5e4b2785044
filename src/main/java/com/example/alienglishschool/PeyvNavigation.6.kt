/*
 * A compact language picker: a square globe button opens a dropdown of three languages, and
 * choosing one closes the menu and hands that language's code to onSelect. Whether the menu is
 * open is kept locally, so the caller only supplies the current code and the callback. Nothing is
 * stored here, so the caller must pass the new code back as current for the check mark to move.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

private val LangButtonSize = 40.dp

@Composable
fun PeyvLanguageToggle(current: String, onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    // Survives recomposition; the button sets it true, and both dismissal and picking an item set
    // it false.
    var open by remember { mutableStateOf(false) }
    // Each entry is the code passed to onSelect, a short tag and a localized label, listed in menu
    // order.
    val items = listOf(Triple("ckb", "KU", stringResource(R.string.lang_ckb)), Triple("fa", "FA", stringResource(R.string.lang_fa)), Triple("en", "EN", stringResource(R.string.lang_en)))
    // Becomes the button's accessibility label, since the icon inside has no description of its
    // own.
    val locale = stringResource(R.string.language_label)
    val shape = RoundedCornerShape(12.dp)
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The fill brightens from 0.08 to 0.18 alpha while the menu is open, so the button shows
        // that it is active.
        Box(
            modifier = Modifier.size(LangButtonSize)
                .clip(shape)
                .background(Color.White.copy(alpha = if (open) 0.18f else 0.08f))
                .border(peyvHairlineWidth, Color.White.copy(alpha = 0.25f), shape)
                .semantics { contentDescription = locale }
                .peyvRipple(onClick = { open = true }),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Language, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
        }
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
            containerColor = Color(0xFF11212D),
            shape = RoundedCornerShape(16.dp),
        ) {
            // Forces left-to-right rows so the tag always comes before the label, even when the
            // surrounding layout is right-to-left.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Only the item whose code equals current gets a check; for example, current "fa"
                // marks only the FA row, and an unknown code marks none.
                items.forEach { (code, short, label) ->
                    DropdownMenuItem(
                        text = { Text("$short  $label", color = Color.White) },
                        onClick = {
                            open = false
                            onSelect(code)
                        },
                        trailingIcon = if (code == current) {
                            { Icon(Icons.Outlined.Check, contentDescription = null, tint = Color.White) }
                        } else {
                            null
                        },
                    )
                }
            }
        }
    }
}
