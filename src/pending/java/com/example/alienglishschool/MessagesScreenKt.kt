package com.example.alienglishschool

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

// Inbox / sent / compose selector; the inbox chip shows its count only when it is positive.
@Composable
private fun TabStrip(
    selected: MsgTab,
    inboxCount: Int,
    onSelect: (MsgTab) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = peyvScreenMargin, vertical = space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TabChip(
            stringResource(R.string.msg_tab_inbox),
            if (inboxCount > 0) peyvNumerals(inboxCount) else "",
            selected == MsgTab.INBOX,
            { onSelect(MsgTab.INBOX) },
            Modifier.weight(1f),
        )
        Spacer(Modifier.width(space8))
        TabChip(
            stringResource(R.string.msg_tab_sent),
            "",
            selected == MsgTab.SENT,
            { onSelect(MsgTab.SENT) },
            Modifier.weight(1f),
        )
        Spacer(Modifier.width(space8))
        TabChip(
            stringResource(R.string.msg_tab_compose),
            "",
            selected == MsgTab.COMPOSE,
            { onSelect(MsgTab.COMPOSE) },
            Modifier.weight(1f),
        )
    }
}
