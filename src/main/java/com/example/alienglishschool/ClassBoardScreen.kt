/*
 * Shows one class's announcement board. Whenever classId changes, it loads the current user's
 * role, the class and its announcements, then shows skeleton cards, an empty state or a list of
 * cards. Users whose role passes PeyvPermissions.canPostToClassBoard see the add button and can
 * long-press a card to ask for its deletion. Posting and deleting both run in the screen's
 * coroutine scope: they call the repository, close their dialog, then reload everything, so the
 * list comes from a fresh fetch rather than from local edits. PostDialog only collects a title and
 * body and hands them back through a callback.
 */
package com.example.alienglishschool

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ClassBoardScreen(classId: String, onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    val posts = remember { mutableStateOf<List<Announcement>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // Until reload finishes, and whenever no current user is loaded, the role falls back to
    // "student".
    val role = remember { mutableStateOf("student") }
    val schoolClass = remember { mutableStateOf<SchoolClass?>(null) }
    val showPostDialog = remember { mutableStateOf(false) }
    val selectedPost = remember { mutableStateOf<Announcement?>(null) }

    // The calls run one after another. Because loading is set first, every reload, including those
    // after a send or a delete, swaps the list for skeleton cards until the posts arrive.
    suspend fun reload() {
        loading.value = true
        val user = UserRepository.loadCurrentUser()
        role.value = user?.role ?: "student"
        schoolClass.value = ClassRepository.getById(classId)
        posts.value = AnnouncementRepository.forClass(classId)
        loading.value = false
    }

    // Keyed on classId, so opening a different class restarts the effect and cancels a reload that
    // is still running for the old one.
    LaunchedEffect(classId) { reload() }

    // The dialog closes only after the save returns, so it stays open while the request is
    // running.
    fun send(title: String, body: String) = scope.launch {
        AnnouncementRepository.save(
            Announcement(classId = classId, title = title, body = body, createdAt = System.currentTimeMillis())
        )
        showPostDialog.value = false
        // The reload runs after the dialog is closed, so the new post shows up only once the
        // repository returns it.
        reload()
    }

    // The confirmation dialog stays up until the delete returns, because selectedPost is cleared
    // only afterwards.
    fun delete(post: Announcement) = scope.launch {
        AnnouncementRepository.delete(post.id)
        selectedPost.value = null
        reload()
    }

    // This is recomputed on each recomposition from role.value, so the add button and long-press
    // appear once reload has set the real role.
    val canPost = PeyvPermissions.canPostToClassBoard(role.value)
    PeyvScreenWithFab(
        title = schoolClass.value?.name ?: stringResource(R.string.class_board),
        fabIcon = Icons.Filled.Add,
        fabLabel = stringResource(R.string.class_board_post),
        onFab = { showPostDialog.value = true },
        onBack = onBack,
        fabVisible = canPost
    ) {
        if (loading.value) PeyvSkeletonCards(count = 4)
        else if (posts.value.isEmpty()) {
            // The empty state offers the same post action as the add button, but only to users who
            // can post; others get a null label and a null action.
            PeyvEmptyState(
                icon = Icons.Outlined.Campaign,
                message = stringResource(R.string.class_board_empty),
                modifier = Modifier.weight(1f).fillMaxWidth(),
                actionLabel = if (canPost) stringResource(R.string.class_board_post) else null,
                onAction = if (canPost) { { showPostDialog.value = true } } else null
            )
        } else {
            PeyvLazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = peyvListBottomSpace)
            ) {
                // Keying by id keeps each card's identity across reloads, so animateItem can
                // animate posts that are added or removed. Compose's lazy lists reject duplicate
                // keys, so ids in the list must be unique.
                items(posts.value, key = { it.id }) { item ->
                    PeyvCard(
                        modifier = Modifier
                            .animateItem()
                            .fillMaxWidth()
                            .combinedClickable(
                                enabled = canPost,
                                onClick = {},
                                onLongClick = { if (canPost) selectedPost.value = item }
                            )
                    ) {
                        PeyvSectionHeader(item.title, icon = Icons.Outlined.Campaign)
                        Spacer(Modifier.height(space4))
                        Text(item.body, style = MaterialTheme.typography.bodyMedium, color = peyvInk)
                        Spacer(Modifier.height(space8))
                        // createdAt holds the epoch milliseconds set in send.
                        Text(stamp(item.createdAt), style = peyvCaptionStyle)
                    }
                }
            }
        }
    }

    // The dialog's text state lives only while it is in composition, so each time it reopens it
    // starts empty.
    if (showPostDialog.value) {
        PostDialog(
            onDismiss = { showPostDialog.value = false },
            onSend = { title, body -> send(title, body) }
        )
    }

    // Any non-null selection shows the confirmation. Delete launches the removal, while cancel or
    // an outside dismiss just clears the selection.
    selectedPost.value?.let { post ->
        AlertDialog(
            onDismissRequest = { selectedPost.value = null },
            confirmButton = {
                TextButton(onClick = { delete(post) }) {
                    Text(stringResource(R.string.delete))
                }
            },
            modifier = peyvDialogEnter(),
            dismissButton = {
                TextButton(onClick = { selectedPost.value = null }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.confirm_delete), color = peyvInk) },
            text = {
                Column {
                    Text(post.title, color = peyvInkMuted)
                    PeyvTrashNote()
                }
            },
            containerColor = peyvSurface
        )
    }

}

@Composable
private fun PostDialog(onDismiss: () -> Unit, onSend: (String, String) -> Unit) {
    // These are remembered inside the dialog, so closing it discards whatever was typed.
    val title = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSend(title.value.trim(), body.value.trim()) }, enabled = title.value.isNotBlank()) {
                Text(stringResource(R.string.class_board_post))
            }
        },
        modifier = peyvDialogEnter(),
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.class_board_new_title), color = peyvInk) },
        text = {
            Column(modifier = Modifier.peyvVerticalScroll()) {
                // The title is limited to a single line.
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text(stringResource(R.string.class_board_field_title)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    textStyle = peyvFieldStyle,
                    colors = peyvFieldColors()
                )
                Spacer(Modifier.height(space12))
                // The body starts at three lines tall and grows with its text inside the scrolling
                // column.
                OutlinedTextField(
                    value = body.value,
                    onValueChange = { body.value = it },
                    label = { Text(stringResource(R.string.class_board_field_body)) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                    textStyle = peyvFieldStyle,
                    colors = peyvFieldColors()
                )
            }
        },
        containerColor = peyvSurface
    )
}
