/*
 * Releases a MediaPlayer when the Compose effect that owns it leaves the composition.
 */
package com.example.alienglishschool

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class PlayerDisposable(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        // Each call is wrapped on its own so that a failure in reset still lets release run.
        runCatching { player.reset() }
        runCatching { player.release() }
    }
}
