/*
 * Holds fixed composable lambdas for the teachers screen: icons, dialog titles, button captions
 * and text-field labels. Each property builds its lambda once, when the object is first touched,
 * through composableLambdaInstance with a constant key and tracked = false. The blocks read only
 * string resources and fixed colors and capture nothing from callers, so one shared instance can
 * serve every composition. Each result is cast to the raw shape a composable has at run time,
 * (Composer, Int) -> Unit, or (RowScope, Composer, Int) -> Unit for content run in a row;
 * UNCHECKED_CAST covers that cast. The @get:JvmName annotations pin the getter names that JVM
 * callers link against.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

// Shared, keyed composable lambdas used by the teachers screen.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$TeachersScreenKt` {

    // ══════════════════════════════════════════════
    // back icon
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$_2120307103\$app")
    val backIcon = composableLambdaInstance(
        key = -2120307103,
        tracked = false,
        block = @Composable {
            // The auto-mirrored arrow flips in right-to-left layouts, and the R.string.back
            // description gives screen readers something to announce; the tint is fixed to
            // peyvPurple.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
                tint = peyvPurple,
            )
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // add teacher icon
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$2036881643\$app")
    val addIcon = composableLambdaInstance(
        key = 2036881643,
        tracked = false,
        block = @Composable {
            // No tint is passed, so the Icon default applies and the plus sign takes the content
            // color of whatever hosts it. R.string.teacher_add is also the text of dialogTitle, so
            // the button and the dialog it opens read the same.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = stringResource(R.string.teacher_add),
            )
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // delete confirm title
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$2145305291\$app")
    val deleteConfirmTitle = composableLambdaInstance(
        key = 2145305291,
        tracked = false,
        block = @Composable {
            // This title is a plain no-argument slot, unlike the delete and cancel captions below,
            // whose blocks take a RowScope receiver and ignore it.
            Text(
                text = stringResource(R.string.confirm_delete),
                color = peyvHeading,
            )
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // confirm delete button text
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$_1196325710\$app")
    val deleteButtonText = composableLambdaInstance(
        key = -1196325710,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(
                text = stringResource(R.string.delete),
                color = peyvDanger,
            )
        }
    ) as (RowScope, Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // cancel delete button text
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$1374033264\$app")
    val cancelButtonText = composableLambdaInstance(
        key = 1374033264,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(
                text = stringResource(R.string.cancel),
                color = peyvHeading,
            )
        }
    ) as (RowScope, Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // edit icon
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$342850580\$app")
    val editIcon = composableLambdaInstance(
        key = 342850580,
        tracked = false,
        block = @Composable {
            // stringResource runs on each composition, so the description follows the current
            // locale even though the lambda itself is built only once. The tint comes from peyvDim
            // called with 0.6f, the same call dialogCancelText uses.
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = stringResource(R.string.edit),
                tint = peyvDim(0.6f),
            )
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // delete icon
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$_1887610371\$app")
    val deleteIcon = composableLambdaInstance(
        key = -1887610371,
        tracked = false,
        block = @Composable {
            // This icon shares both R.string.delete and peyvDanger with deleteButtonText, so the
            // trash icon and the confirming button match in text and color; change both together.
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = stringResource(R.string.delete),
                tint = peyvDanger,
            )
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // dialog title
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$_1384543429\$app")
    val dialogTitle = composableLambdaInstance(
        key = -1384543429,
        tracked = false,
        block = @Composable {
            // The text is R.string.teacher_add again, here in bold and peyvHeading, while
            // saveButtonText uses SemiBold, so the title outweighs the dialog's buttons.
            Text(
                text = stringResource(R.string.teacher_add),
                color = peyvHeading,
                fontWeight = FontWeight.Bold,
            )
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // save button text
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$287847220\$app")
    val saveButtonText = composableLambdaInstance(
        key = 287847220,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(
                text = stringResource(R.string.save),
                color = peyvHeading,
                fontWeight = FontWeight.SemiBold,
            )
        }
    ) as (RowScope, Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // dialog cancel button text
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$_418749386\$app")
    val dialogCancelText = composableLambdaInstance(
        key = -418749386,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(
                text = stringResource(R.string.cancel),
                color = peyvDim(0.6f),
            )
        }
    ) as (RowScope, Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // field label: teacher name
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$2141606476\$app")
    val nameLabel = composableLambdaInstance(
        key = 2141606476,
        tracked = false,
        block = @Composable {
            // The field labels pass only text, so color and size come from whatever style the
            // hosting text field applies to its label slot.
            Text(text = stringResource(R.string.teacher_name))
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // field label: phone
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$_394759997\$app")
    val phoneLabel = composableLambdaInstance(
        key = -394759997,
        tracked = false,
        block = @Composable {
            // Each label reads its own string resource, so renaming one resource entry changes
            // only that field's caption.
            Text(text = stringResource(R.string.teacher_phone))
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // field label: email
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$_962732220\$app")
    val emailLabel = composableLambdaInstance(
        key = -962732220,
        tracked = false,
        block = @Composable {
            // Same shape as the name and phone labels, with a distinct key and getter name for
            // each property.
            Text(text = stringResource(R.string.teacher_email))
        }
    ) as (Composer, Int) -> Unit

    // ══════════════════════════════════════════════
    // field label: rate
    // ══════════════════════════════════════════════
    @get:JvmName("getLambda\$_1530704443\$app")
    val rateLabel = composableLambdaInstance(
        key = -1530704443,
        tracked = false,
        block = @Composable {
            // The last label uses R.string.teacher_rate; a new field label would follow this
            // pattern with its own unique key and JvmName.
            Text(text = stringResource(R.string.teacher_rate))
        }
    ) as (Composer, Int) -> Unit
}
