/*
 * Draws two Compose controls: a row of selectable language chips and a round button that switches
 * the app theme. Each language chip reports its own code upward through a callback. The chip also
 * writes false into a shared expanded flag, which the caller owns. The theme button reads
 * peyvIsDark during composition. It hands that value, with the context, to ThemeStore.toggle, and
 * crossfades between a drawn flower (dark) and a drawn heart (light).
 */
package com.example.alienglishschool

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Sets the side of the theme button; the circular clip and border are drawn at this size.
 */
private val LangButtonSize = 40.dp

/**
 * Lays out one chip per option, each showing the label above the accessibility label in one line
 * each; widthIn lets a chip grow past 58dp for longer text.
 */
@Composable
private fun PeyvLanguageToggleRow(
    options: List<Triple<String, String, String>>, // code, label, accessibilityLabel
    selectedValue: String,
    onSelect: (String) -> Unit,
    expanded: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        options.forEach { (code, label, accessibilityLabel) ->
            val isSelected = code == selectedValue
            Column(
                modifier = Modifier
                    .widthIn(min = 58.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isSelected) Color.White else Color.White.copy(alpha = 0.06f))
                    .border(
                        peyvHairlineWidth,
                        if (isSelected) Color.White else Color.White.copy(alpha = 0.15f),
                        RoundedCornerShape(10.dp)
                    )
                    .semantics {
                        // Screen readers get the accessibility label and selection state even
                        // though both texts are also visible.
                        contentDescription = accessibilityLabel
                        selected = isSelected
                    }
                    .peyvRipple {
                        // Collapses on every tap, so tapping the already selected chip just closes
                        // the panel without calling onSelect.
                        expanded.value = false
                        if (!isSelected) onSelect(code)
                    }
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = label,
                    color = if (isSelected) Color(0xFF06141B) else Color(0xFFE9EDF8),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.5.sp,
                    lineHeight = 16.sp,
                    maxLines = 1
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = accessibilityLabel,
                    color = if (isSelected) Color(0xFF4A5C6A) else Color(0xFF9BA8AB),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 16.sp,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Round button that flips the theme and shows an icon for the current one.
 */
@Composable
fun PeyvThemeToggle(modifier: Modifier = Modifier) {
    // Captured during composition because the click lambda runs outside it, where LocalContext
    // cannot be read.
    val context = LocalContext.current
    // Snapshot for this composition; the click passes this value, not a fresh read, to
    // ThemeStore.toggle.
    val isDark = peyvIsDark

    Box(
        modifier = modifier
            .size(LangButtonSize)
            .clip(CircleShape)
            .background(peyvSurfaceMuted)
            .border(peyvHairlineWidth, peyvBorder, CircleShape)
            .peyvRipple { ThemeStore.toggle(context, isDark) },
        contentAlignment = Alignment.Center
    ) {
        // Animates between the two icons whenever isDark changes; the label only names the
        // animation for tooling.
        Crossfade(targetState = isDark, label = "themeIcon") { dark ->
            if (dark) {
                // Flower
                Canvas(modifier = Modifier.size(22.dp)) {
                    val cx = size.width / 2f
                    val cy = size.height / 2f
                    val petalColor = Color(0xFFFFCC00)
                    val accent = Color(0xFFFF4000)
                    // On the 22dp canvas: petal radius is about 4.6dp and each petal centre sits
                    // about 9.7dp out. Petals therefore reach about 14.3dp from centre, past the
                    // canvas half-width of 11dp but inside the 40dp button.
                    val petalR = size.minDimension * 0.21f
                    val petalLen = size.minDimension * 0.44f
                    // A rotation of 0 degrees leaves the petal positions unchanged.
                    rotate(0f, Offset(cx, cy)) {
                        for (i in 0 until 6) {
                            // Six petals at 0, 60, 120, 180, 240 and 300 degrees, evenly around
                            // the centre.
                            val a = Math.toRadians((i * 60.0))
                            drawCircle(petalColor, petalR,
                                Offset(cx + petalLen * cos(a).toFloat(), cy + petalLen * sin(a).toFloat()))
                        }
                    }
                    // Orange centre slightly smaller than a petal, drawn after the petals so it
                    // covers their inner edges.
                    drawCircle(accent, petalR * 0.9f, Offset(cx, cy))
                    // Stem from just below the centre, running down and to the right, about 5.8dp
                    // across and 14.3dp down on a 22dp canvas.
                    drawLine(petalColor, Offset(cx, cy + petalR * 0.6f),
                        Offset(cx + petalLen * 0.6f, cy + petalR + petalLen),
                        strokeWidth = 1.5f.dp.toPx(), cap = StrokeCap.Round)
                }
            } else {
                // Heart with inner circle
                // The heart shows only in the light app theme, so its stroke is black whatever the
                // system dark setting.
                val c = Color.Black
                Canvas(modifier = Modifier.size(20.dp)) {
                    val w = size.width; val h = size.height
                    val cx = w / 2f; val cy = h / 2f
                    // Heart shape
                    val heart = Path().apply {
                        // Starts at the bottom tip, 0.38 of the height below centre. The path
                        // curves out to the left lobe's edge at 0.48 of the width, then over its
                        // top to the centre notch, mirrors that on the right, and returns to the
                        // tip.
                        moveTo(cx, cy + h * 0.38f)
                        cubicTo(cx - w * 0.05f, cy + h * 0.12f, cx - w * 0.48f, cy + h * 0.02f, cx - w * 0.48f, cy - h * 0.18f)
                        cubicTo(cx - w * 0.48f, cy - h * 0.48f, cx, cy - h * 0.48f, cx, cy - h * 0.18f)
                        cubicTo(cx, cy - h * 0.48f, cx + w * 0.48f, cy - h * 0.48f, cx + w * 0.48f, cy - h * 0.18f)
                        cubicTo(cx + w * 0.48f, cy + h * 0.02f, cx + w * 0.05f, cy + h * 0.12f, cx, cy + h * 0.38f)
                        close()
                    }
                    // Outline only, with rounded joins so the tip and notch are not sharp.
                    drawPath(heart, c, style = Stroke(width = 2.dp.toPx(), join = StrokeJoin.Round))
                    // Inner circle
                    drawCircle(c, w * 0.22f, Offset(cx, cy - h * 0.22f),
                        style = Stroke(width = 1.5.dp.toPx()))
                    // Inner dot
                    drawCircle(c, w * 0.07f, Offset(cx, cy - h * 0.22f))
                }
            }
        }
    }
}
