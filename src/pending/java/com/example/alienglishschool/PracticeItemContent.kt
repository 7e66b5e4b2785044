/*
 * Draws the practice card at a list index, with its level label and whether it is the audio now
 * playing. Its callbacks play the audio or request a delete.
 */
package com.example.alienglishschool

import android.media.MediaPlayer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PracticeItemContent(
    private val items: List<PracticeItem>,
    private val isStaff: Boolean,
    private val player: MediaPlayer,
    private val uploadFailed: String,
    private val levels: MutableState<List<Level>>,
    private val playingAudioId: MutableState<String>,
    private val notice: MutableState<String>,
    private val confirmDelete: MutableState<PracticeItem?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val s = LevelRepository.labelOf(levels.value, item.levelId)
        // Only the item whose id equals playingAudioId is drawn as playing, so at most one card
        // shows as active.
        val areEqual = playingAudioId.value == item.id
        PracticeCard(item, s, areEqual, isStaff, {
            playAudio(playingAudioId, player, uploadFailed, notice, item)
        }, {
            // This only asks for confirmation. The actual delete happens elsewhere, after the user
            // confirms.
            confirmDelete.value = item
        })
    }
}
