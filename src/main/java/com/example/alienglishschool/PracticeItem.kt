/*
 * Describes one practice media entry; every property has a default, so it can be built with no
 * arguments, and mediaType is checked against the companion's string constants.
 */
package com.example.alienglishschool

data class PracticeItem(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val mediaType: String = MEDIA_AUDIO,
    val url: String = "",
    val sizeBytes: Long = 0,
    val durationSec: Int = 0,

    val levelId: String = "",
    val levelOrder: Int = 0,
    val classId: String = "",

    val createdByName: String = "",
    val createdAt: Long = 0,

    val isPublished: Boolean = true,

    val language: String = ""
) {
    /**
     * A mediaType matching neither constant leaves both isAudio and isVideo false.
     */
    val isAudio: Boolean get() = mediaType == MEDIA_AUDIO
    val isVideo: Boolean get() = mediaType == MEDIA_VIDEO

    companion object {
        const val MEDIA_AUDIO = "audio"
        const val MEDIA_VIDEO = "video"

        val MEDIA_TYPES = listOf(MEDIA_AUDIO, MEDIA_VIDEO)
    }
}
