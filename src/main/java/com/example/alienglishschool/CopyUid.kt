package com.example.alienglishschool

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ClipboardManager

/** Copies the user's UID to the clipboard. */
internal suspend fun copyUid(clipboard: ClipboardManager, uid: String) {
    // "uid" is only the clip's label. The copied text is uid itself.
    clipboard.setClip(ClipEntry(ClipData.newPlainText("uid", uid)))
}
