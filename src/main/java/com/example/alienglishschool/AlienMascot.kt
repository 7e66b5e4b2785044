package com.example.alienglishschool

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp

/** Shapes shared by the app's cards. */
object AppShapes {
    /** The creator dialog's card: the 22dp corners WelcomeScreen.3 gives it. */
    val bubble: Shape = RoundedCornerShape(22.dp)
}

enum class AlienExpression { Smile }

/** The mascot's palette: Dark sits on the light avatar fill of the dark theme, Light on the dark one. */
class MascotColors(val skin: Color, val shade: Color, val eye: Color) {
    companion object {
        val Dark = MascotColors(skin = Color(0xFF5DB83A), shade = Color(0xFF2F6F1C), eye = Color(0xFF06141B))
        val Light = MascotColors(skin = Color(0xFF9BE15D), shade = Color(0xFF4E9A2E), eye = Color(0xFF06141B))
    }
}

/** How the head is lit: a highlight at the top-left fading to a shade at the bottom-right. */
class AlienStyle(val highlight: Color, val shade: Color) {
    companion object {
        fun premium3d(colors: MascotColors) =
            AlienStyle(highlight = lerp(colors.skin, Color.White, 0.35f), shade = colors.shade)
    }
}

/** A small alien head: two antennae, a lit round head, two eyes with a glint and a smile. */
@Composable
fun AlienMascot(modifier: Modifier, expression: AlienExpression, colors: MascotColors, style: AlienStyle) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val stroke = w * 0.05f
        // Antennae first, so the head covers their roots.
        listOf(0.32f to 0.10f, 0.68f to 0.10f).forEach { (x, y) ->
            drawLine(colors.shade, Offset(w * 0.5f, h * 0.4f), Offset(w * x, h * y), stroke, StrokeCap.Round)
            drawCircle(colors.skin, w * 0.06f, Offset(w * x, h * y))
        }
        val head = Size(w * 0.8f, h * 0.68f)
        val topLeft = Offset(w * 0.1f, h * 0.24f)
        drawOval(
            Brush.linearGradient(listOf(style.highlight, colors.skin, style.shade), topLeft, topLeft + Offset(head.width, head.height)),
            topLeft, head,
        )
        listOf(0.36f, 0.64f).forEach { x ->
            drawOval(colors.eye, Offset(w * x - w * 0.08f, h * 0.44f), Size(w * 0.16f, h * 0.2f))
            drawCircle(Color.White, w * 0.03f, Offset(w * x + w * 0.03f, h * 0.49f))
        }
        when (expression) {
            AlienExpression.Smile -> drawArc(
                colors.eye, 20f, 140f, false, Offset(w * 0.36f, h * 0.6f), Size(w * 0.28f, h * 0.16f),
                style = Stroke(stroke, cap = StrokeCap.Round),
            )
        }
    }
}
