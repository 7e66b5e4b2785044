/*
 * Holds the exam screen's fixed pieces of UI (labels, icons, button captions and list headers) as
 * composable lambdas in vals of a singleton, so each lambda is created once and the same instance
 * is reused. Each one looks up its text through stringResource when it composes, so the words come
 * from the current resources. The receiver type of each lambda decides which kind of slot it fits.
 */
package com.example.alienglishschool

import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.runtime.Composable

object ComposableSingletonsExamsScreen {
    /**
     * Has no color or style of its own, so it takes on whatever text style surrounds it.
     */
    internal val examTitleLabel: @Composable () -> Unit =
        @Composable { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.exam_title)) }

    internal val maxScoreLabel: @Composable () -> Unit =
        @Composable { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.exam_max_score)) }

    /**
     * The content-description string is what accessibility services read aloud, since the icon
     * shows no text.
     */
    internal val editIcon: @Composable () -> Unit =
        @Composable { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Outlined.EditNote, androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.edit), tint = com.example.alienglishschool.peyvInkFaint) }

    internal val confirmDeleteText: @Composable () -> Unit =
        @Composable { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.confirm_delete), color = com.example.alienglishschool.peyvInk) }

    /**
     * The RowScope receiver matches a Material3 button's content parameter, so this can be passed
     * straight in as a button body.
     */
    internal val deleteButtonText: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit =
        @Composable { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.delete), color = com.example.alienglishschool.peyvDanger) }

    internal val saveButtonText: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit =
        @Composable { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.save), color = com.example.alienglishschool.peyvPurple, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold) }

    /**
     * Has the same text and color as cancelDeleteButtonText but is a separate value, so restyling
     * one cancel button leaves the other as it is.
     */
    internal val cancelEditButtonText: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit =
        @Composable { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.cancel), color = com.example.alienglishschool.peyvInkMuted) }

    internal val cancelDeleteButtonText: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit =
        @Composable { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.cancel), color = com.example.alienglishschool.peyvInkMuted) }

    internal val deleteIcon: @Composable () -> Unit =
        @Composable { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.Delete, androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.delete), tint = com.example.alienglishschool.peyvDanger) }

    internal val roomLabel: @Composable () -> Unit =
        @Composable { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.exam_room)) }

    /**
     * The LazyItemScope receiver matches a lazy list's item content, so this header sits as its
     * own list entry.
     */
    internal val upcomingHeader: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit =
        @Composable { com.example.alienglishschool.PeyvSectionHeader(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.exam_upcoming)) }

    internal val pastHeader: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit =
        @Composable { com.example.alienglishschool.PeyvSectionHeader(androidx.compose.ui.res.stringResource(com.example.alienglishschool.R.string.exam_past)) }
}
