/*
 * Holds fixed Compose text pieces for a placement screen: labels, bold headings, and captions for
 * cancel, save and add buttons. Each is a top-level value, so it is built once and the same lambda
 * instance is reused on every recomposition. Those typed with a RowScope receiver fit row-based
 * slots such as a button's content.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

/**
 * No color or weight is set, so the text takes both from the surrounding text style and content
 * color.
 */
internal val lambda1285975801: @Composable () -> Unit = {
	Text(text = stringResource(id = R.string.placement_score_label))
}

/**
 * Cancel captions use peyvInkMuted, while confirming captions use peyvPurple.
 */
internal val lambda170753616: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(id = R.string.cancel),
		color = peyvInkMuted,
	)
}

/**
 * Headings share one pattern: peyvInk with bold weight, as at 29, 66 and 95.
 */
internal val lambda2054793192: @Composable () -> Unit = {
	Text(
		text = stringResource(id = R.string.placement_record_mark),
		color = peyvInk,
		fontWeight = FontWeight.Bold,
	)
}

internal val lambda1310349227: @Composable () -> Unit = {
	Text(
		text = stringResource(id = R.string.placement_record_result),
		color = peyvInk,
		fontWeight = FontWeight.Bold,
	)
}

internal val lambda1633463960: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(id = R.string.save),
		color = peyvPurple,
	)
}

/**
 * Same content as lambda170753616 but a separate value, so editing one leaves the other cancel
 * captions unchanged.
 */
internal val lambda16023510: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(id = R.string.cancel),
		color = peyvInkMuted,
	)
}

internal val lambdaMinus1250390672: @Composable () -> Unit = {
	Text(text = stringResource(id = R.string.placement_note))
}

internal val lambdaMinus1274380061: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(id = R.string.cancel),
		color = peyvInkMuted,
	)
}

/**
 * Duplicates lambdaMinus1250390672.
 */
internal val lambdaMinus165697245: @Composable () -> Unit = {
	Text(text = stringResource(id = R.string.placement_note))
}

internal val lambdaMinus1627302838: @Composable () -> Unit = {
	Text(
		text = stringResource(id = R.string.placement_add),
		color = peyvInk,
		fontWeight = FontWeight.Bold,
	)
}

internal val lambdaMinus1752458577: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(id = R.string.cancel),
		color = peyvInkMuted,
	)
}

/**
 * Confirms an addition.
 */
internal val lambdaMinus1322800271: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(id = R.string.placement_add_confirm),
		color = peyvPurple,
	)
}

internal val lambdaMinus118065774: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(id = R.string.save),
		color = peyvPurple,
	)
}

internal val lambdaMinus49254799: @Composable () -> Unit = {
	Text(
		text = stringResource(id = R.string.placement_schedule),
		color = peyvInk,
		fontWeight = FontWeight.Bold,
	)
}

internal val lambdaMinus498881670: @Composable () -> Unit = {
	Text(text = stringResource(id = R.string.placement_score_label))
}

/**
 * Third separate save caption, matching lambdaMinus118065774.
 */
internal val lambdaMinus567783455: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(id = R.string.save),
		color = peyvPurple,
	)
}
