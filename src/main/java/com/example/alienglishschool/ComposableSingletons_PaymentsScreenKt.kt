/*
 * Top-level composable lambdas supply the labelled text for adding a payment from string
 * resources, with palette colours and weights. Each val holds one lambda that is created once and
 * then reused.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

internal val paymentsAddTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.payment_add),
        color = peyvInk,
        fontWeight = FontWeight.Bold,
    )
}

internal val paymentsAmount: @Composable () -> Unit = {
    Text(stringResource(R.string.payment_amount))
}

internal val paymentsNote: @Composable () -> Unit = {
    Text(stringResource(R.string.payment_note))
}

/**
 * Save and cancel both take a RowScope receiver so they fit button content slots; the purple,
 * semibold save label stands out against the muted cancel label.
 */
internal val paymentsSaveButton: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.save),
        color = peyvPurple,
        fontWeight = FontWeight.SemiBold,
    )
}

internal val paymentsCancelButton: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.cancel),
        color = peyvInkMuted,
    )
}
