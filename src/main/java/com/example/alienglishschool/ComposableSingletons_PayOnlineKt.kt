/*
 * Top-level composable lambdas supply the text for an online payment prompt from string resources,
 * some styled with palette colours and weights. Being vals, each is built once and the same
 * instance is reused across recompositions.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

internal val payOnlineTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.pay_online),
        color = peyvInk,
        fontWeight = FontWeight.Bold,
    )
}

internal val payOnlineAmount: @Composable () -> Unit = {
    Text(stringResource(R.string.pay_online_amount))
}

internal val payOnlinePhone: @Composable () -> Unit = {
    Text(stringResource(R.string.pay_online_phone))
}

/**
 * The RowScope receiver matches the content slot type of Material3 buttons, so this can be passed
 * straight in as a button's content.
 */
internal val payOnlineGoButton: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.pay_online_go),
        color = peyvPurple,
        fontWeight = FontWeight.SemiBold,
    )
}

internal val payOnlineCancelButton: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.cancel),
        color = peyvInkMuted,
    )
}
