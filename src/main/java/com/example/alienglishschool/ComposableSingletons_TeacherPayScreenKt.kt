/*
 * Holds reusable composable lambdas that render localized label text for the teacher pay screen's
 * payout and payment controls.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

/** Shared composable labels used by the teacher pay screen. */
internal object ComposableSingletons_TeacherPayScreenKt {

    /**
     * Reads the add-payout string and draws it bold in the ink color.
     */
    val payoutAddLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.payout_add),
            color = peyvInk,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Has no receiver and no styling, so it fits slots typed as a plain composable.
     */
    val paymentAmountLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.payment_amount))
    }

    val paymentNoteLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.payment_note))
    }

    /**
     * The RowScope receiver lets this fill row-content slots, as Material3 button content is
     * typed.
     */
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel), color = peyvInkMuted)
    }

    /**
     * Semibold purple sets it apart from the muted cancel label.
     */
    val saveLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.save), color = peyvPurple, fontWeight = FontWeight.SemiBold)
    }
}
