/*
 * Shows one class's documents, lets the user pick a file to upload, and opens a document when its
 * row is tapped. ClassFilesScreen keeps the user, class, document list and upload status in
 * remembered states and fills the first three once per classId inside a LaunchedEffect. Until that
 * load ends, a skeleton is shown. The picker callback passes these states to uploadPickedDocument,
 * which writes the uploading flag, the error and the list. reload re-queries the list under the
 * stored user, and formatSize and formatWhen build each row's subtitle.
 */
package com.example.alienglishschool

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FolderOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Steps are powers of 1024 and KB uses integer division, so 1536 gives "1 KB" and 5242880 gives
 * "5.0 MB". Zero or negative sizes return an empty string, which the subtitle then drops.
 */
private fun formatSize(bytes: Long): String = when {
    bytes <= 0 -> ""
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> "${bytes / 1024} KB"
    else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
}

/**
 * Zero or negative timestamps return an empty string so the subtitle skips the date. Otherwise a
 * new formatter is built on each call, and the day follows the device's default time zone.
 */
private fun formatWhen(millis: Long): String =
    if (millis <= 0L) "" else SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))

@Composable
fun ClassFilesScreen(classId: String, onBack: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This stays null until the first load finishes, so role falls back to "student" and no upload
    // permissions apply before then.
    val user = remember { mutableStateOf<AppUser?>(null) }
    val schoolClass = remember { mutableStateOf<SchoolClass?>(null) }
    val docs = remember { mutableStateOf<List<ClassDocument>>(emptyList()) }
    // This starts true so the skeleton covers the gap until all three lookups have been assigned.
    val loading = remember { mutableStateOf(true) }
    val uploadError = remember { mutableStateOf<String?>(null) }
    val uploading = remember { mutableStateOf(false) }
    // These strings are read during composition because stringResource cannot be called from the
    // coroutine started in the picker callback.
    val storageNotActive = stringResource(R.string.storage_not_active)
    val uploadFailed = stringResource(R.string.upload_failed)

    // This reruns whenever classId changes. The document query uses the freshly loaded user
    // directly rather than reading the user state back.
    LaunchedEffect(classId) {
        val currentUser = UserRepository.loadCurrentUser()
        user.value = currentUser
        schoolClass.value = ClassRepository.getById(classId)
        docs.value = DocumentRepository.visibleInClass(classId, currentUser)
        loading.value = false
    }

    val role = user.value?.role ?: "student"
    val canUploadFiles = PeyvPermissions.canUploadFiles(role)

    // Upload audience; the picker is shown only to users who can upload files.
    // Default "class".
    val audience = remember { mutableStateOf("class") }
    // OpenDocument hands back null when the picker is dismissed, and in that case nothing happens.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            scope.launch {
                // The previous error is cleared before each attempt so a stale message does not
                // linger.
                uploadError.value = null
                // If the user has not loaded yet, the pick is dropped without any message, and the
                // error has already been cleared.
                if (user.value == null) return@launch
                // Uploads to storage, saves the document record and reloads the list. An
                // unconfigured storage shows its message, a failed upload or save the generic one.
                uploadPickedDocument(
                    context, uri, classId, storageNotActive, uploadFailed, canUploadFiles, role,
                    uploading, uploadError, user, audience, docs,
                )
            }
        }
    }

    PeyvAppScreen(
        title = schoolClass.value?.name ?: stringResource(R.string.documents_title)
    ) {
        if (loading.value) {
            PeyvSkeletonRows(rows = 4)
            // Returning from the content lambda renders only the skeleton, leaving out the buttons
            // and the list.
            return@PeyvAppScreen
        }
        Column(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.padding(horizontal = peyvScreenMargin, vertical = space12)) {
                if (canUploadFiles) {
                    // The upload-audience picker sits above the upload button.
                    val audienceClass = stringResource(R.string.audience_class)
                    val audienceAdmin = stringResource(R.string.audience_admin)
                    // The localized labels are mapped back to the "admin" or "class" key. Any
                    // choice other than the admin label stores "class".
                    PeyvChoiceDropdown(
                        label = stringResource(R.string.upload_audience),
                        options = listOf(audienceClass, audienceAdmin),
                        selected = if (audience.value == "admin") audienceAdmin else audienceClass,
                        onSelect = { audience.value = if (it == audienceAdmin) "admin" else "class" },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(space8))
                }
                PeyvPrimaryButton(
                    text = stringResource(
                        if (canUploadFiles) R.string.upload_file else R.string.homework_upload
                    ),
                    onClick = { launcher.launch(arrayOf("*/*")) },
                    modifier = Modifier.fillMaxWidth(),
                    loading = uploading.value
                )
                // The error banner is composed only while a message is set.
                uploadError.value?.let { msg ->
                    Spacer(Modifier.height(space8))
                    Row(
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(peyvCardRadius))
                            .background(peyvDangerSoft)
                            .border(peyvHairlineWidth, peyvDanger, RoundedCornerShape(peyvCardRadius))
                            .padding(space12)
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.ErrorOutline,
                            contentDescription = null,
                            tint = peyvDanger,
                            modifier = Modifier.size(space16 + 2.dp)
                        )
                        Spacer(Modifier.width(space8))
                        Text(text = msg, style = peyvBodyStyle.copy(color = peyvDanger))
                    }
                }
            }

            // ds is used only for the empty check, and the list below reads docs.value, which is
            // the same value within one composition.
            val ds = docs.value
            if (ds.isEmpty()) {
                PeyvEmptyState(
                    icon = Icons.Outlined.FolderOff,
                    message = stringResource(R.string.no_documents)
                )
            } else {
                PeyvLazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = peyvScreenMargin,
                        top = space4,
                        end = peyvScreenMargin,
                        bottom = space32
                    ),
                    content = {
                        itemsIndexed(docs.value) { _, doc ->
                            PeyvListRow(
                                title = { Text(doc.name, style = peyvBodyStrongStyle) },
                                subtitle = { Text(run {
                                    // As an example, sizeBytes 2048, a blank uploadedBy and
                                    // createdAt 0 give the subtitle "2 KB". Parts that come out
                                    // empty or blank are dropped before the rest are joined with "
                                    // · ".
                                    val size = formatSize(doc.sizeBytes)
                                    val from = doc.uploadedBy.takeIf { it.isNotBlank() }
                                    listOfNotNull(
                                        if (size.isEmpty()) null else size,
                                        from,
                                        formatWhen(doc.createdAt).ifEmpty { null }
                                    ).joinToString(" · ")
                                }, style = peyvCaptionStyle) },
                                leadingContent = { PeyvIconTile(Icons.Outlined.AttachFile) },
                                onClick = {
                                    runCatching {
                                        // runCatching absorbs the exception thrown when no
                                        // installed app can view the URL, so the tap does nothing.
                                        // FLAG_ACTIVITY_NEW_TASK lets the start work from a
                                        // context that is not an activity.
                                        context.startActivity(
                                            Intent(Intent.ACTION_VIEW, Uri.parse(doc.url))
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        )
                                    }
                                }
                            )
                        }
                    }
                )
            }
        }
    }
}

// Reads the class's documents again with the given user's visibility.
internal suspend fun reload(
    classId: String,
    user: MutableState<AppUser?>,
    docs: MutableState<List<ClassDocument>>,
) {
    // The state is replaced wholesale with the result of the query. user.value is read at call
    // time, so a null user is passed through to visibleInClass unchanged.
    docs.value = DocumentRepository.visibleInClass(classId, user.value)
}
