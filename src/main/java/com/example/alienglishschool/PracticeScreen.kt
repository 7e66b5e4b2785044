/*
 * Lists practice audio and video items, plays audio through one shared MediaPlayer and video in a
 * dialog, and lets users whose role can manage practice add and delete items. PracticeScreen keeps
 * its state in remembered MutableState holders. reload fills the profile, levels and item list,
 * and the same holders are passed to uploadPracticeMedia and deletePracticeItem so those
 * coroutines can change the flags and the list. Adding runs from the file picker to addingFile,
 * then AddPracticeDialog, then an upload in a coroutine. Deleting runs from a swipe or the delete
 * icon to deleteTarget, then a confirm dialog. Playback and upload errors are stored in
 * uploadError and shown in an error dialog.
 */
package com.example.alienglishschool

import android.media.MediaPlayer
import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.launch

// =============================================================
//  PRACTICE SCREEN
// =============================================================

// ── Entry point ───────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PracticeScreen(onBack: () -> Unit = {}, childId: String = "") {
    // This scope runs the upload and delete coroutines, which belong to this screen's composition.
    val scope   = rememberCoroutineScope()
    val context = LocalContext.current

    // These holders are kept as MutableState objects, not only as delegates, because reload,
    // uploadPracticeMedia and deletePracticeItem take the holders themselves and write to them.
    val profileState      = remember { mutableStateOf<AppUser?>(null) }
    val dataState         = remember { mutableStateOf<List<PracticeItem>>(emptyList()) }
    val levelsState       = remember { mutableStateOf<List<Level>>(emptyList()) }
    val loadingState      = remember { mutableStateOf(true) }
    val uploadingState    = remember { mutableStateOf(false) }
    val uploadErrorState  = remember { mutableStateOf<String?>(null) }
    // Holds the picked file's display name, content uri and size; a non-null value opens the add
    // dialog.
    val addingFileState   = remember { mutableStateOf<Triple<String, Uri, Long>?>(null) }
    // A non-null value opens the delete confirmation for that item.
    val deleteTargetState = remember { mutableStateOf<PracticeItem?>(null) }
    val profile       by profileState
    val data          by dataState
    val levels        by levelsState
    val loading       by loadingState
    val uploading     by uploadingState
    var uploadError   by uploadErrorState
    var addingFile    by addingFileState
    var deleteTarget  by deleteTargetState
    var playingVideo  by remember { mutableStateOf<PracticeItem?>(null) }
    // An empty string means no audio is playing; each card compares it with its own id to show the
    // playing state.
    var playingAudioId by remember { mutableStateOf("") }

    // ── MediaPlayer ───────────────────────────────────────────
    val mediaPlayer = remember { MediaPlayer() }
    // The key is Unit, so this runs once, and the single player is released only when the screen
    // leaves composition.
    DisposableEffect(Unit) { onDispose { mediaPlayer.release() } }

    // stringResource can only be called during composition, so the text is read here once and
    // reused inside the callbacks and the coroutine as the failure message.
    val errorToast = stringResource(R.string.upload_failed)

    // Each call has its own runCatching so that a stop that throws still lets reset run; reset
    // puts the player back in the idle state that setDataSource needs.
    fun stopAudio() {
        runCatching { if (mediaPlayer.isPlaying) mediaPlayer.stop() }
        runCatching { mediaPlayer.reset() }
        playingAudioId = ""
    }

    // Tapping the item that is already playing stops it
    fun playAudio(item: PracticeItem) {
        if (playingAudioId == item.id) { stopAudio(); return }
        runCatching {
            // Resetting first lets a tap on a different item switch straight to it, because
            // setDataSource is only allowed from the idle state.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(item.url)
            // When a track ends on its own, clearing the id turns that card's button back to Play.
            mediaPlayer.setOnCompletionListener { playingAudioId = "" }
            // prepareAsync returns at once; the prepared listener starts playback once the source
            // is ready.
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener { it.start() }
            // The id is set before sound begins, so the card shows Pause as soon as it is tapped.
            playingAudioId = item.id
        }.onFailure {
            playingAudioId = ""
            uploadError = errorToast
        }
    }

    // Keyed on childId, so the list loads on first composition and again whenever a different
    // child is passed in.
    LaunchedEffect(childId) { reload(childId, loadingState, profileState, levelsState, dataState) }

    // ── Live profile + role ───────────────────────────────
    val roleLive     = profile?.role ?: "student"
    // While the profile is still null the role falls back to "student", so the add button, the
    // empty-state action, swiping and the delete icons stay hidden until the profile shows a
    // managing role.
    val canManage    = PeyvPermissions.canManagePractice(roleLive)

    // ── File picker ───────────────────────────────────────────
    val fileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        uri ?: return@rememberLauncherForActivityResult
        // A cancelled picker yields a null uri and returns above with no change; otherwise the
        // name and size are read once here and kept with the uri for the dialog and the upload.
        addingFile = Triple(peyvFileName(context, uri), uri, peyvFileSize(context, uri))
    }

    @Suppress("AssignedValueIsNeverRead")
    PeyvScreenWithFab(
        title      = stringResource(R.string.menu_practice),
        fabIcon    = Icons.Default.Add,
        fabLabel   = stringResource(R.string.practice_add),
        onFab      = { fileLauncher.launch(arrayOf("audio/*", "video/*")) },
        onBack     = onBack,
        fabVisible = canManage,
    ) {
        // Branch order matters: the skeleton covers both loading and uploading, so during an
        // upload the list is replaced by placeholders, and the empty state is checked only after
        // that.
        when {
            loading || uploading -> PeyvSkeletonCards(count = 5)

            // Only managers get an action button here, and it opens the same picker as the
            // floating button.
            data.isEmpty() -> {
                PeyvEmptyState(
                    icon = Icons.Outlined.RecordVoiceOver,
                    message = stringResource(R.string.practice_empty),
                    actionLabel = if (canManage) stringResource(R.string.practice_add) else null,
                    onAction = if (canManage) { { fileLauncher.launch(arrayOf("audio/*", "video/*")) } } else null,
                    modifier = Modifier.weight(1f).fillMaxWidth()
                )
            }

            else -> {
                // Items are split by their isAudio and isVideo flags; each section, with its
                // header, is emitted only when it has items.
                val audioItems = data.filter { it.isAudio }
                val videoItems = data.filter { it.isVideo }

                PeyvLazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(bottom = peyvListBottomSpace)
                ) {
                    // ── Audio section ──
                    if (audioItems.isNotEmpty()) {
                        // Headers use fixed string keys beside the item ids, since LazyColumn
                        // needs keys that are unique across the whole list.
                        item(key = "h-audio") {
                            PeyvSectionHeader(
                                icon      = Icons.Outlined.Mic,
                                title     = stringResource(R.string.practice_audio),
                                iconColor = Color(0xFF16A34A),
                            )
                        }
                        // Keying rows by id keeps each row's swipe state tied to its item when the
                        // list is reloaded.
                        items(audioItems, key = { it.id }) { item ->
                            val dismissState = rememberSwipeToDismissBoxState(
                                confirmValueChange = { v ->
                                    if (v == SwipeToDismissBoxValue.EndToStart) { deleteTarget = item; false } else true
                                }
                            )
                            // Only an end-to-start swipe is allowed, and only for managers. The
                            // confirm callback records the item and returns false, so the row
                            // springs back and the dialog decides the deletion.
                            SwipeToDismissBox(
                                state = dismissState,
                                enableDismissFromStartToEnd = false,
                                enableDismissFromEndToStart = canManage,
                                backgroundContent = {
                                    Row(
                                        modifier = Modifier.fillMaxSize()
                                            .background(MaterialTheme.colorScheme.errorContainer, RoundedCornerShape(10.dp))
                                            .padding(end = 16.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.End
                                    ) { Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error) }
                                }
                            ) {
                                // The label comes from the loaded levels, and the playing flag
                                // comes from the shared audio id.
                                PracticeCard(
                                    item       = item,
                                    levelLabel = LevelRepository.labelOf(levels, item.levelId),
                                    playing    = playingAudioId == item.id,
                                    canDelete  = canManage,
                                    onPlay     = { playAudio(item) },
                                    onDelete   = { deleteTarget = item }
                                )
                            }
                        }
                    }

                    // ── Video section ──
                    if (videoItems.isNotEmpty()) {
                        item(key = "h-video") {
                            // This spacer separates the video header from the audio rows above it.
                            Spacer(Modifier.height(8.dp))
                            PeyvSectionHeader(
                                icon      = Icons.Outlined.RecordVoiceOver,
                                title     = stringResource(R.string.practice_video),
                                iconColor = Color(0xFF2563EB),
                            )
                        }
                        // Video rows use the same swipe-to-confirm handling as the audio rows.
                        items(videoItems, key = { it.id }) { item ->
                            val dismissState = rememberSwipeToDismissBoxState(
                                confirmValueChange = { v ->
                                    if (v == SwipeToDismissBoxValue.EndToStart) { deleteTarget = item; false } else true
                                }
                            )
                            SwipeToDismissBox(
                                state = dismissState,
                                enableDismissFromStartToEnd = false,
                                enableDismissFromEndToStart = canManage,
                                backgroundContent = {
                                    Row(
                                        modifier = Modifier.fillMaxSize()
                                            .background(MaterialTheme.colorScheme.errorContainer, RoundedCornerShape(10.dp))
                                            .padding(end = 16.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.End
                                    ) { Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error) }
                                }
                            ) {
                                // Video cards never show the playing state. Tapping stops any
                                // audio first so both do not sound at once, then opens the video
                                // dialog.
                                PracticeCard(
                                    item       = item,
                                    levelLabel = LevelRepository.labelOf(levels, item.levelId),
                                    playing    = false,
                                    canDelete  = canManage,
                                    onPlay     = {
                                        stopAudio()
                                        playingVideo = item
                                    },
                                    onDelete   = { deleteTarget = item }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // ── Add file dialog ───────────────────────────────────────
    addingFile?.let { (name, uri, size) ->
        AddPracticeDialog(
            fileName  = name,
            levels    = levels,
            onDismiss = { addingFile = null },
            onSave    = { form ->
                scope.launch {
                    // The form item from the dialog carries only metadata. The file's name, uri
                    // and size come from addingFile, and the state holders are passed in with them
                    // so the coroutine can change the shared screen state.
                    uploadPracticeMedia(
                        form, name, uri, errorToast, size, addingFileState, uploadingState,
                        uploadErrorState, childId, loadingState, profileState, levelsState, dataState,
                    )
                }
            }
        )
    }

    // ── Video player dialog ───────────────────────────────────
    playingVideo?.let { item ->
        VideoDialog(item = item, onDismiss = { playingVideo = null })
    }

    // ── Delete confirm ────────────────────────────────────────
    deleteTarget?.let { item ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            modifier = peyvDialogEnter(),
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The file goes first, then the record; the confirmation closes and
                            // the list is refreshed.
                            deletePracticeItem(
                                item, deleteTargetState, childId, loadingState, profileState,
                                levelsState, dataState,
                            )
                        }
                    }
                ) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) {
                    // Cancelling only clears the target; the swiped row was never dismissed, so
                    // there is nothing to restore.
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.confirm_delete)) },
            text = {
                Column {
                    // The item title is repeated in the body so the user can see which entry will
                    // go.
                    Text(item.title, color = peyvInkMuted)
                    PeyvTrashNote()
                }
            },
            containerColor = peyvSurface
        )
    }

    // Error dialog
    uploadError?.let {
        // Both the OK button and dismissing outside clear uploadError, which is the only thing
        // keeping this dialog open.
        AlertDialog(
            onDismissRequest = { uploadError = null },
            modifier = peyvDialogEnter(),
            confirmButton = { TextButton(onClick = { uploadError = null }) { Text("OK") } },
            text  = { Text(it, color = peyvInkMuted) },
            containerColor = peyvSurface
        )
    }
}

// Loads the levels and the practice list: everything for staff, what fits the learner (the
// signed-in student, or childId) otherwise.
internal suspend fun reload(
    childId: String,
    loading: MutableState<Boolean>,
    user: MutableState<AppUser?>,
    levels: MutableState<List<Level>>,
    items: MutableState<List<PracticeItem>>,
) {
    // The flag stays true through every awaited step below, so the skeleton shows until the last
    // list is assigned.
    loading.value = true
    val authUser = UserRepository.loadCurrentUser()
    user.value = authUser
    levels.value = LevelRepository.getAll()
    // With no signed-in user the role falls back to "student", the same default the screen uses.
    val role = authUser?.role ?: "student"
    val manage = PeyvPermissions.canManagePractice(role)
    if (manage) {
        // Managers get every practice item.
        items.value = PracticeRepository.getAll()
    } else {
        // A non-blank childId takes precedence over the signed-in user's own studentId. For
        // example, childId "c1" looks up student "c1", and a blank childId for a student account
        // uses that account's studentId, or "" if it has none.
        val studentId = childId.ifBlank { authUser?.studentId ?: "" }
        val student  = StudentRepository.getById(studentId)
        val classIds = EnrollmentRepository.getByStudent(studentId).map { it.classId }
        // The learner's level order, or 0 if the student is not found, and the ids of their
        // enrolled classes decide which items forLearner returns.
        items.value = PracticeRepository.forLearner(student?.levelOrder ?: 0, classIds)
    }
    loading.value = false
}

// ── Practice item card ────────────────────────────────────────
@Composable
private fun PracticeCard(
    item: PracticeItem,
    levelLabel: String,
    playing: Boolean,
    canDelete: Boolean,
    onPlay: () -> Unit,
    onDelete: () -> Unit
) {
    // The whole card and the button below both call onPlay, so a tap anywhere toggles audio or
    // opens the video.
    PeyvCard(modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap), onClick = onPlay) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PeyvIconTile(
                icon = if (item.isAudio) Icons.Outlined.Mic else Icons.Outlined.RecordVoiceOver,
                tint = if (playing) peyvSuccess else peyvPurple,
            )
            Spacer(Modifier.width(space12))
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, color = peyvInk)
                // The description row and the level chip are emitted only for non-blank text, so a
                // blank label from labelOf shows no chip.
                if (item.description.isNotBlank())
                    Text(item.description, fontSize = 12.sp, color = peyvInkFaint)
                if (levelLabel.isNotBlank()) {
                    Spacer(Modifier.height(space4))
                    PeyvChip(levelLabel, color = peyvBlue)
                }
            }
            if (canDelete) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Outlined.Delete, stringResource(R.string.delete))
                }
            }
        }
        Spacer(Modifier.height(space12))
        // The button reads Pause only while playing; video cards always pass false, so they always
        // read Play.
        PeyvPrimaryButton(
            stringResource(if (playing) R.string.practice_pause else R.string.practice_play),
            onClick = onPlay,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// ── Video dialog ──────────────────────────────────────────────
@Composable
private fun VideoDialog(item: PracticeItem, onDismiss: () -> Unit) {
    // The dialog title row repeats a close icon beside the title, and both it and the confirm
    // button call the same onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        confirmButton    = { TextButton(onDismiss) { Text(stringResource(R.string.nav_close)) } },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.title, fontWeight = FontWeight.Bold, color = peyvInk, modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, null) }
            }
        },
        text = {
            AndroidView(
                factory = { ctx ->
                    VideoView(ctx).apply {
                        // The factory runs only when the view is created, and no update block is
                        // given, so the uri is set once from the item the dialog opened with.
                        setVideoURI(Uri.parse(item.url))
                        val mc = MediaController(ctx)
                        // Anchoring the controller to the VideoView places its playback controls
                        // over the video.
                        mc.setAnchorView(this)
                        setMediaController(mc)
                        // Playback starts by itself once the video is prepared.
                        setOnPreparedListener { start() }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(220.dp)
            )
        },
        containerColor = peyvSurface
    )
}

// ── Add practice dialog ───────────────────────────────────────
@Composable
private fun AddPracticeDialog(
    fileName: String,
    levels: List<Level>,
    onDismiss: () -> Unit,
    onSave: (PracticeItem) -> Unit
) {
    // The title starts as the file name without its last extension, so "lesson 1.mp3" becomes
    // "lesson 1"; a name with no dot is kept whole. The form is remembered per dialog instance,
    // which is rebuilt for each pick.
    var title       by remember { mutableStateOf(fileName.substringBeforeLast(".")) }
    var description by remember { mutableStateOf("") }
    var selectedId  by remember { mutableStateOf("") }
    // Initial kind is guessed from the file extension
    var kind        by remember {
        val videoExtensions = listOf("mp4","mkv","mov","webm","3gp","avi")
        // Worked cases: "Clip.MOV" gives "mov" and starts as video, "song.mp3" starts as audio,
        // and a name with no dot gives "" and starts as audio.
        val ext = fileName.substringAfterLast(".", "").lowercase()
        mutableStateOf(if (ext in videoExtensions) "video" else "audio")
    }
    // The labels are read during composition because the onSelect callbacks compare plain strings
    // and cannot call stringResource.
    val audioLabel = stringResource(R.string.practice_audio)
    val videoLabel = stringResource(R.string.practice_video)
    val allLabel   = stringResource(R.string.practice_all_levels)

    // Saving builds a PracticeItem with only the form's metadata: the trimmed title and
    // description, kind, level id, the level order from orderOf, and published set to true. The
    // button stays disabled while the title is blank, so the trimmed title is never empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = peyvDialogEnter(),
        title = { Text(stringResource(R.string.practice_add)) },
        text = {
            Column(modifier = Modifier.peyvVerticalScroll()) {
            OutlinedTextField(title, { title = it }, modifier = Modifier.fillMaxWidth(), textStyle = peyvFieldStyle, label = { Text(stringResource(R.string.practice_title)) }, singleLine = true, colors = peyvFieldColors())
            Spacer(Modifier.height(space12))
            OutlinedTextField(description, { description = it }, modifier = Modifier.fillMaxWidth(), textStyle = peyvFieldStyle, label = { Text(stringResource(R.string.practice_description)) }, colors = peyvFieldColors())
            Spacer(Modifier.height(space12))
            // The dropdown works with display labels, and the choice is mapped back to the two
            // stored kinds, "video" or "audio".
            PeyvChoiceDropdown(
                label    = stringResource(R.string.exam_type),
                options  = listOf(audioLabel, videoLabel),
                selected = if (kind == "video") videoLabel else audioLabel,
                onSelect = { kind = if (it == videoLabel) "video" else "audio" },
                modifier = Modifier.fillMaxWidth(),
                placeholder = stringResource(R.string.select),
            )
            Spacer(Modifier.height(space12))
            val levelLabel_  = stringResource(R.string.level)
            // The all-levels option comes first and stands for an empty level id.
            val levelLabels = listOf(allLabel) + levels.map { it.label }
            // With an empty selectedId, labelOf gives a blank label here, so the all-levels option
            // is shown.
            val selectedLabel = LevelRepository.labelOf(levels, selectedId).ifBlank { allLabel }
            PeyvChoiceDropdown(
                label    = levelLabel_,
                options  = levelLabels,
                selected = selectedLabel,
                onSelect = { sel ->
                    selectedId = levels.firstOrNull { it.label == sel }?.id ?: ""
                },
                modifier = Modifier.fillMaxWidth(),
                placeholder = stringResource(R.string.select),
            )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(PracticeItem(
                        title       = title.trim(),
                        description = description.trim(),
                        mediaType   = kind,
                        levelId     = selectedId,
                        levelOrder  = LevelRepository.orderOf(levels, selectedId),
                        isPublished = true,
                    ))
                },
                enabled = title.isNotBlank()
            ) { Text(stringResource(R.string.practice_add)) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        containerColor = peyvSurface
    )
}
