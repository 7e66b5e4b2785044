/*
 * Shows the deleted-record groups for the active content language and lets the user restore them
 * or delete them for good. It also provides a helper that labels a table and a small note block.
 * TrashScreen loads the groups once in a LaunchedEffect, showing skeleton rows until the list
 * arrives, then an empty state or a lazy list of TrashItem rows. The list, purge-target and busy
 * MutableState objects are passed whole to each row and to purgeTrashGroup, so they all work on
 * the screen's own state.
 */
package com.example.alienglishschool

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Jadval nomi uchun "trash_t_<jadval>" resursi, topilmasa "trash_t_other". */
fun trashTableName(context: Context, table: String): String {
    // For a table x this looks up a string named trash_t_x; getIdentifier returns 0 when no string
    // resource by that name exists.
    val id = context.resources.getIdentifier("trash_t_$table", "string", context.packageName)
    // A zero id picks the generic label, so an unknown table still gets readable text instead of a
    // failed lookup.
    return context.getString(if (id == 0) R.string.trash_t_other else id)
}

@Composable
fun TrashScreen(onBack: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The MutableState object is kept, not just its value, so TrashItem and purgeTrashGroup can
    // replace the list; items is the same state read as a list.
    val groups = remember { mutableStateOf<List<TrashGroup>>(emptyList()) }
    var items by groups
    var loading by remember { mutableStateOf(true) }
    var query by remember { mutableStateOf("") }
    // A non-null value is the group whose confirm dialog is open; purging and purge are two views
    // of one state, as with groups and items.
    val purging = remember { mutableStateOf<TrashGroup?>(null) }
    var purge by purging
    // The id of the group being restored; "" while none is.
    val busy = remember { mutableStateOf("") }
    // Only the exact role "admin" picks the admin note and is passed to each row.
    val isAdmin = PeyvSession.role == "admin"
    // These strings are resolved here because stringResource works only in composition, while the
    // rows and the purge coroutine need them later.
    val restoredMsg = stringResource(R.string.trash_restored)
    val failedMsg = stringResource(R.string.trash_failed)

    // The Unit key runs this once while the screen stays in composition, so the list is not
    // reloaded on recomposition.
    LaunchedEffect(Unit) {
        // Faol lang muhitiga mos, lang bo‘sh yozuvlar barchasiga.
        val lang = PeyvSession.contentLanguage
        // With lang "en", groups tagged "en" or with a blank language stay, and a group tagged
        // "ru" is dropped.
        items = TrashRepository
            .list()
            .filter { it.language.isBlank() || it.language == lang }
        loading = false
    }

    PeyvAppScreen(stringResource(R.string.menu_trash)) {
        Row(
            modifier = Modifier
                .padding(horizontal = peyvScreenMargin, vertical = space8)
                .fillMaxWidth()
                .clip(RoundedCornerShape(peyvCardRadius))
                .background(peyvPurpleSoft)
                .padding(space12),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = peyvPurple,
            )
            Spacer(Modifier.width(space8))
            Text(
                text = stringResource(if (isAdmin) R.string.trash_note_admin else R.string.trash_note),
                style = peyvMicroStyle,
            )
        }
        when {
            // Shown until the load finishes, so the empty state never flashes before data arrives.
            loading -> PeyvSkeletonRows(rows = 4)
            items.isEmpty() -> PeyvEmptyState(
                icon = Icons.Outlined.DeleteOutline,
                message = stringResource(R.string.trash_empty),
            )
            else -> PeyvLazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = peyvScreenMargin,
                    top = space4,
                    end = peyvScreenMargin,
                    bottom = space32,
                ),
            ) {
                // Keys are the group ids, so ids must be unique; rows keep their identity when a
                // group is removed, and each row gets its index into the shared list.
                itemsIndexed(items, key = { _, t -> t.id }) { index, _ ->
                    TrashItem(index, items, context, isAdmin, scope, restoredMsg, failedMsg, purging, busy, groups)
                }
            }
        }
    }

    // The dialog exists only while purge is set; confirming clears purge first, which closes the
    // dialog at once, then purges in the screen scope.
    purge?.let { item ->
        AlertDialog(
            modifier = peyvDialogEnter(),
            onDismissRequest = { purge = null },
            containerColor = peyvSurface,
            title = { Text(stringResource(R.string.trash_delete_forever)) },
            confirmButton = {
                PeyvTertiaryButton(
                    text = stringResource(R.string.trash_delete_forever),
                    onClick = {
                        purge = null
                        scope.launch { purgeTrashGroup(item, context, failedMsg, groups) }
                    },
                    color = peyvDanger,
                )
            },
            dismissButton = {
                PeyvTertiaryButton(
                    text = stringResource(R.string.cancel),
                    onClick = { purge = null },
                )
            },
            text = {
                Column {
                    // A group with a blank title shows its table label instead.
                    Text(
                        text = item.title.ifBlank { trashTableName(context, item.table) },
                        style = peyvBodyStrongStyle,
                    )
                    Spacer(Modifier.height(space8))
                    Text(stringResource(R.string.trash_forever_q), style = peyvBodyStyle)
                }
            },
        )
    }
}

/**
 * Adds a spacer and a muted full-width note with the trash_goes text; it holds no state.
 */
@Composable
fun PeyvTrashNote() {
    Spacer(Modifier.height(space8))
    Text(
        text = stringResource(R.string.trash_goes),
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(peyvSurfaceMuted)
            .padding(space8),
        style = peyvMicroStyle,
    )
}
