package com.example.alienglishschool

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/** Copies the user's UID to the clipboard (clipboard writes suspend on the Compose bridge). */
internal suspend fun copyUid(clipboard: androidx.compose.ui.platform.Clipboard, uid: String) {
    // "uid" is only the clip's label. The copied text is uid itself.
    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("uid", uid)))
}
