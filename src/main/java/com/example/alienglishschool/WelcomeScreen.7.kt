/*
 * Shows one contact entry as a rounded, labelled chip, greyed out and showing a placeholder when
 * its value is blank, and tappable with a ripple otherwise; a preview renders the welcome screen.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

@Composable
internal fun ContactRow(label: String, value: String, placeholder: String? = null, ltr: Boolean = true, onClick: (() -> Unit)? = null) {
    // A blank or whitespace-only value marks the row disabled, which changes its background, text
    // and tap handling together.
    val disabled = value.isBlank()
    var modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(peyvChipRadius)).background(if (disabled) peyvSurfaceMuted else peyvPurpleSoft)
    // The ripple is added only when a handler exists and the value is not blank, so disabled rows
    // ignore taps.
    if (onClick != null && !disabled) modifier = modifier.peyvRipple(onClick = onClick)
    // Padding comes after clip, background and ripple, so all three cover the padded area as well.
    modifier = modifier.padding(horizontal = space12, vertical = space8 + 2.dp)
    Column(modifier) {
        Text(label, style = peyvMicroStyle)
        Spacer(Modifier.height(2.dp))
        // A blank value shows the placeholder; otherwise the value, laid out left-to-right when ltr is set
        if (disabled) Text(placeholder ?: "", style = peyvBodyMutedStyle)
        else if (ltr) CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // Forcing left-to-right here keeps the value's character order intact even inside a
            // right-to-left layout.
            Text(value, style = peyvBodyStrongStyle.copy(color = peyvPurple))
        } else Text(value, style = peyvBodyStrongStyle.copy(color = peyvPurple))
    }
}

/**
 * Renders WelcomeScreen with its default arguments.
 */
@Preview
@Composable
fun WelcomePreview() { WelcomeScreen() }
