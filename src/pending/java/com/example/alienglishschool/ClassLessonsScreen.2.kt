/*
 * Builds the Compose content for a class's lesson list and starts its actions in coroutines. The
 * caller owns the MutableState holders, and the content reads them. classLessonsContent shows
 * skeleton rows, an empty state or a lazy list, and LessonItemContent draws each row of that list.
 * Adding a lesson, saving an edit and opening an item are launched on the supplied CoroutineScope,
 * outside composition. Their suspend functions receive the same state holders, and any writes they
 * make drive the next recomposition.
 */
package com.example.alienglishschool

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reloads the lessons of the class, then the item count of each lesson. */
private suspend fun reloadLessons(
    className: String,
    canWrite: Boolean,
    lessons: MutableState<List<Lesson>>,
    itemCounts: MutableState<Map<String, Int>>,
) {
    // Lessons are assigned before the counts are fetched, so a recomposition in between can show
    // the new lessons with the previous count map.
    lessons.value = LessonRepository.getByClass(className, canWrite)
    itemCounts.value = LessonRepository.itemCounts(className)
}

/* ---------------- content ---------------- */

@Composable
internal fun ColumnScope.classLessonsContent(
    loading: MutableState<Boolean>,
    canManage: Boolean,
    scope: CoroutineScope,
    className: String,
    context: Context,
    active: MutableState<Lesson?>,
    itemCounts: MutableState<Map<String, Int>>,
    lessons: MutableState<List<Lesson>>,
    editor: MutableState<Lesson?>,
    items: MutableState<List<LessonItem>>,
    user: MutableState<AppUser?>,
    schoolClass: MutableState<SchoolClass?>,
) {
    // While loading, four placeholder rows stand in for the whole screen, and the early return
    // keeps the button and list from composing.
    if (loading.value) {
        PeyvSkeletonRows(rows = 4)
        return
    }
    Column(Modifier.fillMaxSize()) {
        // Only managers get the add button. Its click starts addLessonFlow on the scope instead of
        // running suspend work inside composition.
        if (canManage) {
            PeyvPrimaryButton(
                text = stringResource(R.string.lesson_add),
                onClick = { scope.addLessonAction(className, active, itemCounts) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = peyvScreenMargin, vertical = space12),
            )
        }

        // return@Column leaves only the Column lambda, so with no lessons the empty state is shown
        // and the lazy list is never built.
        if (lessons.value.isEmpty()) {
            PeyvEmptyState(
                icon = Icons.AutoMirrored.Outlined.MenuBook,
                title = stringResource(R.string.no_lessons),
            )
            return@Column
        }

        PeyvLazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = peyvScreenMargin, top = space4,
                end = peyvScreenMargin, bottom = space32,
            ),
        ) {
            lessonListContent(
                lessons = lessons, canManage = canManage, context = context,
                editor = editor, items = items, user = user, schoolClass = schoolClass,
                itemCounts = itemCounts,
            )
        }
    }
}

private fun CoroutineScope.addLessonAction(
    className: String,
    active: MutableState<Lesson?>,
    itemCounts: MutableState<Map<String, Int>>,
) {
    // The click handler returns at once. addLessonFlow runs later in the launched coroutine and is
    // given active and itemCounts.
    launch { addLessonFlow(className, active, itemCounts) }
}

private fun LazyListScope.lessonListContent(
    lessons: MutableState<List<Lesson>>,
    canManage: Boolean,
    context: Context,
    editor: MutableState<Lesson?>,
    items: MutableState<List<LessonItem>>,
    user: MutableState<AppUser?>,
    schoolClass: MutableState<SchoolClass?>,
    itemCounts: MutableState<Map<String, Int>>,
) {
    // The list is read once, so every row and its index refer to the same snapshot even if
    // lessons.value changes. Lazy list keys must be unique, so two lessons sharing an id would
    // fail at runtime.
    val lessonList = lessons.value
    // Rows are keyed by lesson id.
    itemsIndexed(
        lessonList,
        key = { _, l -> l.id },
    ) { index, l ->
        LessonItemContent(l, index, lessonList, canManage, context, editor, items, user, schoolClass, itemCounts)
    }
}

/* ---------------- dialogs ---------------- */

private fun clearSelectedLesson(active: MutableState<Lesson?>) {
    active.value = null
}

private fun CoroutineScope.editSaved(
    editor: MutableState<Lesson?>,
    className: String,
    canManage: Boolean,
    lessons: MutableState<List<Lesson>>,
    itemCounts: MutableState<Map<String, Int>>,
    updated: Lesson,
) {
    // saveLessonEdit runs in its own coroutine and is handed lessons and itemCounts along with the
    // edited lesson and editor state.
    launch { saveLessonEdit(updated, editor, className, canManage, lessons, itemCounts) }
}

private fun clearEditingLesson(editor: MutableState<Lesson?>) {
    editor.value = null
}

private fun CoroutineScope.itemSelected(
    className: String,
    lesson: Lesson,
    items: MutableState<List<LessonItem>>,
    adding: MutableState<Boolean>,
    editor: MutableState<Lesson?>,
    itemCounts: MutableState<Map<String, Int>>,
    item: LessonItem,
) {
    // Opening an item is launched the same way. openLessonItem receives the items, adding, editor
    // and itemCounts holders along with the chosen item.
    launch { openLessonItem(className, lesson, items, adding, editor, itemCounts, item) }
}
