/*
 * Switches from audio to video: stops any playing audio, then marks this item as the video to
 * show.
 */
package com.example.alienglishschool

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState

class StopAudioAndShowVideoAction(
    private val item: PracticeItem,
    private val player: MediaPlayer,
    private val playingAudioId: MutableState<String>,
    private val playingVideo: MutableState<PracticeItem?>,
) : () -> Unit {
    override fun invoke() {
        // Audio is stopped first so it does not keep playing under the video.
        stopAudio(player, playingAudioId)
        playingVideo.value = item
    }
}
