/*
 * Supports a welcome screen built with Compose. Small helpers read and write MutableState flags
 * and a tag string owned by the caller, and wrappers called from a sheet and a menu set those
 * flags or store a tag and forward it. A draw routine paints two background circles, and a round
 * button opens a YouTube channel and gives itself a spoken label. Every helper acts only on the
 * state passed in, so any composable reading that state recomposes after a write.
 */
package com.example.alienglishschool

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

fun emptyAction(): Unit {
    return Unit
}

fun ignoreString(it: String): Unit {
    return Unit
}

/**
 * These accessors keep no state of their own: each one reads or assigns the value of the
 * MutableState it is given.
 */
private fun tagValue(state: MutableState<String>): String {
    return state.value
}

private fun setTag(state: MutableState<String>, tag: String) {
    state.value = tag
}

private fun setFlag10(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun flagValue9(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun flagValue12(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFlag13(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun flagValue15(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFlag16(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

// Two faint white circles near the top-right and bottom-left corners
fun drawGlowCircles(drawBehind: DrawScope): Unit {
    // On a 400 by 800 area, the first circle has radius 220 and is centred at (380, 40), so most
    // of it extends past the top-right edge.
    val l = Color.White.copy(alpha = 0.06f)
    val f = drawBehind.size.width * 0.55f
    val f1 = drawBehind.size.width * 0.95f
    val f2 = drawBehind.size.height * 0.05f
    drawBehind.drawCircle(
        color = l,
        radius = f,
        center = Offset(f1, f2),
    )
    val l2 = Color.White.copy(alpha = 0.05f)
    // On the same 400 by 800 area, this circle has radius 168 and is centred at (8, 784), so it
    // overlaps the bottom-left corner.
    val f3 = 0.42f * drawBehind.size.width
    val f4 = drawBehind.size.width * 0.02f
    val f5 = drawBehind.size.height * 0.98f
    drawBehind.drawCircle(
        color = l2,
        radius = f3,
        center = Offset(f4, f5),
    )
    return Unit
}

/**
 * The tag is stored before the callback runs, so the callback and any reader of the state see the
 * same new value.
 */
fun openTagFromSheet(function: (String) -> Unit, state: MutableState<String>, tag: String): Unit {
    setTag(state, tag)
    function(tag)
    return Unit
}

/**
 * Sheet wrappers write through setFlag13 and menu wrappers through setFlag10. Both only assign, so
 * the caller decides which state each one controls.
 */
fun setFlagTrueFromSheet(state: MutableState<Boolean>): Unit {
    setFlag13(state, true)
    return Unit
}

fun setFlagTrueFromMenu(state: MutableState<Boolean>): Unit {
    setFlag10(state, true)
    return Unit
}

fun setFlagFalseFromMenu(state: MutableState<Boolean>): Unit {
    setFlag10(state, false)
    return Unit
}

fun setFlagFalseFromSheet(state: MutableState<Boolean>): Unit {
    setFlag13(state, false)
    return Unit
}

@Composable
internal fun YouTubeButton() {
    val context = LocalContext.current
    val s = stringResource(R.string.youtube_label)
    // The clip comes before the background, so the gradient fills only the 36 dp circle. The
    // border traces the same CircleShape.
    val modifier = Modifier
        .size(36.dp)
        .clip(CircleShape)
        .background(
            Brush.linearGradient(
                listOf(Color(4281614732L), Color(4279968850L))
            )
        )
        .border(1.dp, Color(1439486159), CircleShape)
    // The click and semantics modifiers are added after the clip, so the touch target and its
    // ripple stay on the circle.
    val modifier1 = modifier.clickable { openYouTubeChannel(context) }
    val modifier2 = modifier1.semantics { setYouTubeDescription(s, this) }
    Box(modifier = modifier2, contentAlignment = Alignment.Center) {
        val smartDisplay = Icons.Outlined.SmartDisplay
        val l = Color(4291612879L)
        // The icon's description is null because the Box's semantics already carries the label, so
        // it is not announced twice.
        Icon(
            smartDisplay, null,
            Modifier.size(19.dp), l
        )
    }
}

/**
 * Called from the button's click lambda with the composition's context. It returns Unit whether or
 * not an activity started.
 */
fun openYouTubeChannel(context: Context): Unit {
    // Failures (e.g. no app can open the link) are ignored
    runCatching {
        context.startActivity(
            Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/@example-channel"))
        )
    }
    return Unit
}

/**
 * Runs inside the semantics block, so screen readers announce the string resource for the whole
 * button.
 */
fun setYouTubeDescription(s: String, semanticsPropertyReceiver: SemanticsPropertyReceiver): Unit {
    semanticsPropertyReceiver.contentDescription = s
    return Unit
}
