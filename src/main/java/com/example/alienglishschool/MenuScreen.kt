/*
 * Shows the menu: it loads the current user and the saved profile photo once, then passes both,
 * with the caller's callbacks, to PeyvMenuContent.
 */
package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext

@Composable
fun MenuScreen(
    onBack: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
    onProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    var user by remember { mutableStateOf<AppUser?>(null) }
    var photo by remember { mutableStateOf<ImageBitmap?>(null) }

    // Keyed on Unit, this runs once while the screen stays composed; both values start null, so
    // the menu first draws empty and redraws as the user, then the photo, arrive.
    LaunchedEffect(Unit) {
        user = UserRepository.loadCurrentUser()
        photo = ProfilePhotoStore.load(context)
    }

    PeyvMenuContent(
        user = user,
        bitmap = photo,
        onDismiss = onBack,
        onProfile = onProfile,
        onNavigate = onNavigate,
        onLogout = onLogout
    )
}
