/*
 * Renders one practice card of a lazy list by index, looking up the item, its level label and the
 * audio and delete actions it needs. The MutableState holders given to the constructor are read
 * here and passed on to those actions, so every card uses the same playing and delete-confirm
 * state. A card shows its audio as playing only when the shared playing-audio id equals that
 * item's id.
 */
package com.example.alienglishschool

import android.media.MediaPlayer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class PracticeItemContent(
    private val items: List<PracticeItem>,
    private val isStaff: Boolean,
    private val player: MediaPlayer,
    private val levelsState: MutableState<List<Level>>,
    private val playingAudioIdState: MutableState<String?>,
    private val playingVideoState: MutableState<String?>,
    private val confirmDeleteState: MutableState<PracticeItem?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val practice = items[index]
        val levelLabel = LevelRepository.labelOf(levelsState.value, practice.levelId)
        // Keyed on player and item so recomposition reuses the same action object.
        val onPlayAudio = remember(player, practice) {
            PracticeAudioAction(
                practice = practice,
                player = player,
                playingAudioIdState = playingAudioIdState,
                playingVideoState = playingVideoState
            )
        }
        val onDelete = remember(practice) {
            PracticeDeleteAction(
                practice = practice,
                confirmDeleteState = confirmDeleteState
            )
        }
        PracticeCard(
            practice = practice,
            levelLabel = levelLabel,
            isPlayingAudio = playingAudioIdState.value == practice.id,
            isStaff = isStaff,
            onPlayAudio = onPlayAudio,
            onDelete = onDelete
        )
    }
}
