package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ClassLessonsScreen(classId: String, onBack: () -> Unit = {}) {
    val context = LocalContext.current
    val scope   = rememberCoroutineScope()

    var currentUser     by remember { mutableStateOf<AppUser?>(null) }
    // Holders handed to NewLessonLoader; the delegates below read them.
    val schoolClassState   = remember { mutableStateOf<SchoolClass?>(null) }
    val viewingLessonState = remember { mutableStateOf<Lesson?>(null) }
    var schoolClass     by schoolClassState
    var lessons         by remember { mutableStateOf<List<Lesson>>(emptyList()) }
    var counts          by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    var openLessonId    by remember { mutableStateOf("") }
    var openItems       by remember { mutableStateOf<List<LessonItem>>(emptyList()) }
    var isLoading       by remember { mutableStateOf(true) }
    var viewingLesson   by viewingLessonState
    var addingLesson    by remember { mutableStateOf<Lesson?>(null) }

    // Until loadCurrentUser finishes, the role falls back to "student", so upload actions stay
    // hidden during loading.
    val role = currentUser?.role ?: "student"
    val canUpload = PeyvPermissions.canUploadFiles(role)

    // Load class + lessons
    LaunchedEffect(classId) {
        currentUser = UserRepository.loadCurrentUser()
        schoolClass = ClassRepository.getById(classId)
        // The outer canUpload was computed before the user loaded, so it still reflects the
        // "student" default here. It is recomputed from the freshly loaded role so the lesson
        // query uses the real permission.
        val canUpload = PeyvPermissions.canUploadFiles(currentUser?.role ?: "student")
        lessons = LessonRepository.getByClass(classId, canUpload)
        counts  = LessonRepository.itemCounts(classId)
        isLoading = false
    }

    // Expand a lesson
    LaunchedEffect(openLessonId) {
        // An empty id means no lesson is expanded. The items are cleared first so no card ever
        // shows stale content.
        openItems = emptyList()
        if (openLessonId.isEmpty()) return@LaunchedEffect
        openItems = LessonRepository.items(classId, openLessonId)
    }

    PeyvAppScreen(
        title = schoolClass?.name ?: stringResource(R.string.lessons_title)
    ) {
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            return@PeyvAppScreen
        }

        // Editors get the add button above the list, so they can add a lesson to an empty list
        // too. The new lesson opens in the lesson dialog, prefilled from the class.
        if (canUpload) {
            PeyvPrimaryButton(
                text = stringResource(R.string.lesson_add),
                onClick = { scope.launch { NewLessonLoader(classId, schoolClassState, viewingLessonState)() } },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = peyvScreenMargin, vertical = space12),
            )
        }

        if (lessons.isEmpty()) {
            PeyvEmptyState(
                icon = Icons.Default.MenuBook,
                message = stringResource(R.string.no_lessons)
            )
            return@PeyvAppScreen
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Tapping the open lesson collapses it, and tapping another lesson switches to it, so
            // at most one lesson is expanded at a time.
            // The open lesson's items go to its card; every other card gets none.
            itemsIndexed(lessons, key = { _, l -> l.id }) { index, lesson ->
                LessonCard(
                    lesson = lesson,
                    itemCount = counts[lesson.id] ?: 0,
                    expanded = openLessonId == lesson.id,
                    items = if (openLessonId == lesson.id) openItems else emptyList(),
                    canEdit = canUpload,
                    index = index,
                    onToggle = { openLessonId = if (openLessonId == lesson.id) "" else lesson.id },
                    onAddContent = { addingLesson = lesson },
                    onEdit = { viewingLesson = lesson },
                    onOpenUrl = OpenUrlAction(this, context),
                    onMailTeacher = MailTeacherAction(this, context, lesson),
                )
            }
        }
    }

    // Lesson edit dialog
    viewingLesson?.let { lesson ->
        LessonDialog(
            lesson = lesson,
            onDismiss = { viewingLesson = null },
            onSave = { updated ->
                scope.launch {
                    LessonRepository.saveLesson(updated)
                    // The dialog closes only after save returns, and before the list refresh
                    // finishes.
                    viewingLesson = null
                    // Refresh
                    lessons = LessonRepository.getByClass(classId, canUpload)
                    counts  = LessonRepository.itemCounts(classId)
                }
            }
        )
    }

    // Content add dialog
    addingLesson?.let { lesson ->
        AddContentDialog(
            lesson = lesson,
            authorName = currentUser?.name ?: "",
            onDismiss = { addingLesson = null },
            onSave = { item ->
                // Save the item, then refresh items for that lesson
                scope.launch {
                    // The form closes only after the item is saved, so a failed write keeps it.
                    if (!LessonRepository.addItem(item)) return@launch
                    addingLesson = null
                    // Items are reloaded only if this lesson is expanded. Otherwise the
                    // openLessonId effect fetches them when it is next opened.
                    if (openLessonId == lesson.id) {
                        openItems = LessonRepository.items(classId, lesson.id)
                    }
                    // The count is bumped locally instead of refetched. A new map is built so the
                    // state value changes and the card recomposes, for example 3 becomes 4.
                    counts = counts.toMutableMap().also {
                        it[lesson.id] = (it[lesson.id] ?: 0) + 1
                    }
                }
            }
        )
    }
}

/**
 * A zero or negative time gives an empty string instead of a date.
 */
internal fun stamp(millis: Long): String =
    if (millis <= 0) ""
    else SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))
