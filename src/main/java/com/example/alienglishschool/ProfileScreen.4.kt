/*
 * Supplies the profile screen's click handlers and the account card drawn inside a Column. The
 * handlers are thin wrappers: picker clicks pass their launcher to launchPhotoPicker, dialog and
 * editor clicks raise a Boolean state, the upload click runs uploadProfilePhoto in a coroutine,
 * and a language tap writes both PeyvSession.side and the caller's state. PeyvCardContent reads
 * the role, link and profile-document flags and PeyvSession.contentLanguage to build three check
 * rows, a colored status line and a tappable UID row that copies to the clipboard and raises
 * showCopied. SideChoiceRow reads and writes the same selected-language state that
 * onLanguageSelected updates, so each tap recomposes the row.
 */
package com.example.alienglishschool

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file shows one part of the ProfileScreen top-level functions. The part holds the click
// handlers for the profile picker, the language and copy actions, and the account card content.
// Members used here and declared in other parts of the file:
// private fun setDialogOpen(state: MutableState<Boolean>, value: Boolean)
// private fun setEditOpen(state: MutableState<Boolean>, value: Boolean)
// private fun setCopied(state: MutableState<Boolean>, value: Boolean)
// private fun pickMedia(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>)
// @Composable private fun CheckRow(label: String, value: String, checked: Boolean)
// private fun setLanguage(state: MutableState<String>, value: String)

private fun onPickAvatarClick(photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) {
    // Avatar and cover clicks differ only in which launcher is passed, and both go through
    // launchPhotoPicker.
    launchPhotoPicker(photoPicker)
}

private fun onPickCoverClick(coverPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) {
    launchPhotoPicker(coverPicker)
}

/**
 * This only ever sets the flag to true, so closing the dialog is left to whatever else holds the
 * same state.
 */
private fun onShowDialog(showImageDialog: MutableState<Boolean>) {
    writeDialogFlag(showImageDialog, true)
}

private fun onShowEditor(showEditor: MutableState<Boolean>) {
    writeEditFlag(showEditor, true)
}

private fun onUploadClick(
    scope: CoroutineScope,
    context: Context,
    status: MutableState<Boolean>,
) {
    // The upload runs on the caller's scope, so it is cancelled when that scope ends, and this
    // function returns before the upload finishes.
    scope.launch {
        uploadProfilePhoto(context)
    }
}

private fun currentLanguage(selectedLanguage: MutableState<String>): String {
    return selectedLanguage.value
}

private fun onLanguageSelected(
    language: String,
    selectedLanguage: MutableState<String>,
) {
    // The session field is written before the state, so code recomposed by the state change
    // already sees the new side.
    PeyvSession.side = language
    setLanguage(selectedLanguage, language)
}

@Composable
internal fun ColumnScope.PeyvCardContent(
    roleName: String,
    role: String,
    linked: Boolean,
    hasProfileDoc: Boolean,
    scope: CoroutineScope,
    clipboard: ClipboardManager,
    uid: String,
    showCopied: MutableState<Boolean>,
) {
    CheckRow(
        label = stringResource(R.string.account_role),
        value = roleName,
        ok = role == "admin" || role == "teacher" || role == "student",
    )
    Spacer(Modifier.height(space8))
    // The language row is always ok: "fa" shows the Persian label, and every other value, not only
    // "ckb", falls back to the Sorani label.
    CheckRow(
        label = stringResource(R.string.account_language),
        value = when (PeyvSession.contentLanguage) {
            "fa" -> stringResource(R.string.lang_fa)
            "ckb" -> stringResource(R.string.lang_ckb)
            else -> stringResource(R.string.lang_ckb)
        },
        ok = true,
    )
    Spacer(Modifier.height(space8))
    // Admins see the no-link text whatever linked is, but the check mark still follows linked, so
    // an unlinked admin gets that text with a failed mark.
    CheckRow(
        label = stringResource(R.string.account_link),
        value = when {
            role == "admin" -> stringResource(R.string.account_link_none)
            linked -> stringResource(R.string.account_link_ok)
            else -> stringResource(R.string.account_link_missing)
        },
        ok = linked,
    )
    Spacer(Modifier.height(space12))
    // A missing profile document takes priority over the link state for the message, but the color
    // depends on linked alone, so linked with no document shows the missing-document text in the
    // success color.
    Text(
        text = stringResource(
            when {
                !hasProfileDoc -> R.string.account_missing_doc
                linked -> R.string.account_ok
                else -> R.string.account_problem
            }
        ),
        style = peyvBodyStyle.copy(
            color = if (linked) peyvSuccess else peyvDanger
        ),
    )

    Spacer(Modifier.height(space12))
    Text(text = stringResource(R.string.account_uid), style = peyvMicroStyle)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(peyvChipRadius))
            .background(peyvSurfaceMuted)
            .peyvRipple {
                // The copy runs in a coroutine while the copied flag is set at once without
                // waiting for it, and a blank uid is copied as it is even though the row shows
                // "-".
                scope.launch { copyUid(clipboard, uid) }
                setCopied(showCopied, true)
            }
            .padding(space12),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Forcing left-to-right keeps the UID's characters in order when the screen uses a
        // right-to-left layout.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Text(
                text = uid.ifBlank { "-" },
                modifier = Modifier.weight(1f),
                style = peyvBodyStrongStyle,
            )
        }
        Spacer(Modifier.width(space8))
        // The content description gives the copy action a spoken label, since the clickable Row
        // itself has none.
        Icon(
            imageVector = Icons.Outlined.ContentCopy,
            contentDescription = stringResource(R.string.account_copy_uid),
            modifier = Modifier.size(space16 + 2.dp),
            tint = peyvPurple,
        )
    }
}

/**
 * The UID row uses this to raise the flag, and nothing here resets it to false.
 */
private fun setCopied(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setLanguage(state: MutableState<String>, value: String) {
    state.value = value
}

// The working side, ckb or fa: the chosen one is filled; a tap records it in the session.
@Composable
internal fun SideChoiceRow(selectedLanguage: MutableState<String>) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(space8)) {
        for ((code, labelRes) in listOf("ckb" to R.string.side_ckb, "fa" to R.string.side_fa)) {
            // If the state holds a value other than "ckb" or "fa", neither box is filled.
            val selected = currentLanguage(selectedLanguage) == code
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(peyvPillRadius))
                    .background(if (selected) peyvPurple else peyvSurfaceMuted)
                    .peyvRipple { onLanguageSelected(code, selectedLanguage) }
                    .padding(vertical = space12),
                contentAlignment = Alignment.Center,
            ) {
                // The text color follows the fill: the on-accent color over the purple fill, and
                // muted ink over the muted surface.
                Text(stringResource(labelRes), style = peyvChipStyle.copy(color = if (selected) peyvOnAccent else peyvInkMuted))
            }
        }
    }
}
