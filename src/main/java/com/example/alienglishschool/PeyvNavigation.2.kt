/*
 * Builds a full-screen page shell: a background-coloured column that avoids the system bars and
 * keyboard, with the shared app bar on top. Below the bar, a width-limited column holds an
 * optional one-line title and then the caller's content, which runs in that column's scope.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

// Lays out the app bar, an optional title and the content area.
@Composable
fun PeyvAppScreen(
    title: String,
    showHome: Boolean = true,
    hasUnreadMessages: Boolean = false,
    unreadNotifications: Int = 0,
    background: Color = peyvBackground,
    content: @Composable ColumnScope.() -> Unit
) {
    // The background comes before the inset padding, so its colour also fills the area behind the
    // system bars and keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .systemBarsPadding()
            .imePadding()
    ) {
        // The home and unread values go straight to the app bar; this screen does not read them
        // itself.
        PeyvAppBar(
            showHome = showHome,
            hasUnreadMessages = hasUnreadMessages,
            unreadNotifications = unreadNotifications
        )
        // Content sits in a width-constrained column, centred at the top.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
            Column(Modifier.fillMaxHeight().peyvPageWidth()) {
                // With an empty title no Text is added, so the content starts right under the app
                // bar with no title spacing.
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        modifier = Modifier.padding(
                            start = peyvScreenMargin,
                            top = space16,
                            end = peyvScreenMargin,
                            bottom = space4
                        ),
                        style = peyvTitleStyle,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The content runs in the inner column's scope, so any weight it uses splits the
                // full height below the title.
                content()
            }
        }
    }
}
