package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Spoken descriptions for rows whose own texts are replaced for screen readers. */
object PeyvA11y {
    /** One sentence for a message row: who and what, led by "Sent" for the user's own messages. */
    @Composable
    fun description(peer: String, content: String, mine: Boolean): String =
        (if (mine) stringResource(R.string.msg_tab_sent) + ", " else "") + "$peer: $content"
}
