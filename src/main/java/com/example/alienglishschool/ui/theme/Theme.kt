package com.example.alienglishschool.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.example.alienglishschool.PeyvColorScheme
import com.example.alienglishschool.ThemeStore
import com.example.alienglishschool.localPeyvColors
import com.example.alienglishschool.peyvNavyDarkColors
import com.example.alienglishschool.peyvNavyLightColors

/**
 * Theme root. Provides the Peyv palette through its composition local and, under it,
 * a Material 3 [ColorScheme] derived from the same tokens so stock M3 components match.
 * Light/dark follows [ThemeStore]'s preference, falling back to the system setting.
 */
@Composable
fun AliEnglishSchoolTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Runs before ThemeStore.dark is read, so that read reflects the loaded preference.
    ThemeStore.ensureLoaded(context)
    // A null preference means no explicit choice, so the system dark setting decides.
    val dark = ThemeStore.dark ?: isSystemInDarkTheme()
    // This one palette feeds both the Peyv composition local and the Material scheme, keeping them
    // in step.
    val localColors = if (dark) peyvNavyDarkColors else peyvNavyLightColors

    // Provided outside MaterialTheme so content can read both the Peyv palette and
    // MaterialTheme.colorScheme.
    CompositionLocalProvider(
        localPeyvColors provides localColors,
    ) {
        // Scheme is rebuilt from the same tokens per mode. Light primaryContainer is purple at 8%
        // alpha against 18% in dark, and the scrim is 32% versus 55% black.
        MaterialTheme(
            colorScheme = materialSchemeFrom(localColors, dark),
            typography = Typography,
            content = content,
        )
    }
}

/** Maps the app's own [PeyvColorScheme] tokens onto Material 3's color roles: primary uses
 *  the purple accent, secondary/tertiary the blue accent, error the danger color, and the
 *  container roles translucent tints of those; roles not set keep Material's defaults. */
private fun materialSchemeFrom(k: PeyvColorScheme, dark: Boolean): ColorScheme = if (dark) darkColorScheme(
    primary = k.purple,
    onPrimary = Color(0xFF0B1E39),
    primaryContainer = k.purple.copy(alpha = 0.18f),
    onPrimaryContainer = k.purple,

    secondary = k.blue,
    onSecondary = Color(0xFF10202A),
    secondaryContainer = k.blue.copy(alpha = 0.18f),
    onSecondaryContainer = k.blue,

    tertiary = k.blue,
    onTertiary = Color(0xFF10202A),

    background = k.background,
    onBackground = k.ink,
    surface = k.surface,
    onSurface = k.ink,
    surfaceVariant = k.surfaceMuted,
    onSurfaceVariant = k.inkMuted,

    error = k.danger,
    onError = Color(0xFF2A1013),
    errorContainer = k.danger.copy(alpha = 0.16f),
    onErrorContainer = k.danger,

    outline = k.border,
    outlineVariant = k.border,
    scrim = Color.Black.copy(alpha = 0.55f),
) else lightColorScheme(
    primary = k.purple,
    onPrimary = k.surface,
    primaryContainer = k.purple.copy(alpha = 0.08f),
    onPrimaryContainer = k.purple,

    secondary = k.blue,
    onSecondary = k.ink,
    secondaryContainer = k.blue.copy(alpha = 0.18f),
    onSecondaryContainer = k.ink,

    tertiary = k.blue,
    onTertiary = k.ink,

    background = k.background,
    onBackground = k.ink,
    surface = k.surface,
    onSurface = k.ink,
    surfaceVariant = k.surfaceMuted,
    onSurfaceVariant = k.inkMuted,

    error = k.danger,
    onError = k.surface,
    errorContainer = k.danger.copy(alpha = 0.10f),
    onErrorContainer = k.danger,

    outline = k.border,
    outlineVariant = k.border,
    scrim = Color.Black.copy(alpha = 0.32f),
)
