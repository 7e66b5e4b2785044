/*
 * One menu item: title and subtitle string ids, icon, destination key, optional permission
 * feature.
 */
package com.example.alienglishschool

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class PeyvMenuEntry(
    @StringRes val titleRes: Int,
    @StringRes val subtitleRes: Int,
    val icon: ImageVector,
    val destination: String,
    val feature: String? = null
)
