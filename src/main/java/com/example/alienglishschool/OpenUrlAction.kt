/*
 * A callback that opens the given URL with ACTION_VIEW. runCatching swallows any failure to start
 * the activity.
 */
package com.example.alienglishschool

import android.content.Intent

import androidx.compose.foundation.lazy.LazyItemScope

internal class OpenUrlAction(
    private val itemsScope: LazyItemScope,
    private val context: android.content.Context,
) : (String) -> Unit {
    override fun invoke(url: String) {
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)))
        }
    }
}
