/*
 * Holds the home screen's fixed list pieces as top-level composable lambdas: section headers for
 * lessons and announcements, and empty-state cards shown when there is no class today or no
 * announcements. The LazyItemScope lambdas are item content for a lazy list, and each empty-state
 * item hands its ColumnScope lambda to PeyvCard as content. Because they are vals, the same lambda
 * instance is reused on every recomposition.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

internal val noClassCardContent: @Composable (ColumnScope.() -> Unit) = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon is decorative: a null contentDescription leaves the text below as the only
        // thing accessibility services read.
        Icon(
            imageVector = Icons.Outlined.EventBusy, contentDescription = null,
            modifier = Modifier.size(space24), tint = peyvInkGhost,
        )
        Spacer(Modifier.width(space12))
        Text(text = stringResource(R.string.no_class_today), style = peyvBodyMutedStyle)
    }
}

internal val noClassItem: @Composable (LazyItemScope.() -> Unit) = {
    PeyvCard(contentPadding = space16, content = noClassCardContent)
}

/**
 * The spacer comes first so that peyvSectionGap separates this header from the section above it.
 */
internal val lessonsHeaderItem: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(peyvSectionGap))
    PeyvSectionHeader(stringResource(R.string.lessons_title))
}

internal val announcementsHeaderItem: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(peyvSectionGap))
    PeyvSectionHeader(stringResource(R.string.announcements_title))
}

/**
 * Mirrors noClassCardContent except for the icon and string, so edits to one layout should go to
 * both.
 */
internal val noAnnouncementsCardContent: @Composable (ColumnScope.() -> Unit) = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = Icons.Outlined.Campaign, contentDescription = null,
            modifier = Modifier.size(space24), tint = peyvInkGhost,
        )
        Spacer(Modifier.width(space12))
        Text(text = stringResource(R.string.no_announcements), style = peyvBodyMutedStyle)
    }
}

internal val noAnnouncementsItem: @Composable (LazyItemScope.() -> Unit) = {
    PeyvCard(contentPadding = space16, content = noAnnouncementsCardContent)
}
