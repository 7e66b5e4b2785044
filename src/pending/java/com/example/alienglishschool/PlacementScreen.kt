/*
 * Shows the placement queue with delegated Compose state and keeps loading and saving inside the
 * composable itself. A local suspend reload reads the role and student id from store flows, then
 * levels and the schedule list, and for admins also teachers and addable students. Each dialog's
 * save builds a JSON body with kotlinx.serialization, sends it through api under the placement's
 * id (or the student's id when adding), clears that dialog's selector and reloads. Any exception
 * during a load or a save shows a short Toast with the error message.
 */
package com.example.alienglishschool

import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Left out of the build: the screen body of another design (store.role(), api.* calls, onClose=);
// the PlacementScreen that is built is in src/main, put together from PlacementScreen.2-.8 and the
// *Coroutine helpers.
// Placement queue screen: loads the table once, then offers the schedule, result,
// mark and add-to-queue dialogs, each of which reloads the data after saving.
@Composable
fun PlacementScreen(onBack: () -> Unit = {}) {
    val scope = rememberCoroutineScope()
    // Captured during composition because the Toasts are shown from coroutines, where LocalContext
    // cannot be read.
    val context = LocalContext.current

    var role by remember { mutableStateOf("student") }
    var myStudentId by remember { mutableStateOf("") }
    var rows by remember { mutableStateOf(emptyList<PlacementRow>()) }
    var levels by remember { mutableStateOf(emptyList<Level>()) }
    var teachers by remember { mutableStateOf(emptyList<Teacher>()) }
    var addable by remember { mutableStateOf(emptyList<Student>()) }
    var loading by remember { mutableStateOf(true) }

    var schedulePlacement by remember { mutableStateOf<Placement?>(null) }
    var resultPlacement by remember { mutableStateOf<Placement?>(null) }
    var markPlacement by remember { mutableStateOf<Placement?>(null) }
    var showAddDialog by remember { mutableStateOf(false) }

    // As a local function it closes over the delegated vars, so each assignment writes into
    // Compose state and triggers recomposition. Being suspend, it can only be called from
    // LaunchedEffect or scope.launch.
    suspend fun reload() {
        // Set on every call, so the spinner also covers the refresh after a save.
        loading = true
        try {
            // first() takes the current value once instead of collecting. For example, a stored
            // "Teacher" becomes "teacher" and a null becomes "student", so the later comparisons
            // against "admin" are case-insensitive.
            role = (store.role().first() ?: "student").lowercase()
            // A missing student id becomes an empty string.
            myStudentId = store.studentId().first().orEmpty()
            levels = api.levels()
            // هر سه نقش، جدول کلاسی را می‌بینند و در ردیف خود با دکمه‌ها عمل می‌کنند.
            rows = api.scheduleList()
            // For other roles, teachers and addable keep whatever they already held, initially
            // empty lists, so canAdd stays false.
            if (role == "admin") {
                teachers = api.teachers()
                addable = api.addable()
            }
        } catch (e: Exception) {
            Toast.makeText(context, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success and on failure alike, so the spinner never stays on after an error.
            loading = false
        }
    }

    LaunchedEffect(Unit) {
        reload()
    }

    val canAdd = role == "admin" && addable.isNotEmpty()
    PeyvScreenWithFab(
        title = stringResource(R.string.menu_placement),
        icon = Icons.Default.Add,
        actionLabel = stringResource(R.string.placement_add),
        onAction = { showAddDialog = true },
        onBack = onBack,
        enabled = canAdd
    ) {
        when {
            loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            // هر سه نقش، جدول کلاسی را یکسان می‌بینند و در ردیف خود با دکمه‌ها عمل می‌کنند.
            // فقط دکمهٔ «+» (افزودن) مخصوص ادمین است و در نوار پایین دیده می‌شود.
            rows.isEmpty() -> Text(
                stringResource(R.string.placement_none),
                color = Color(0xFF6B7280), modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // RowCard hands each callback the placement it acts on, and that placement becomes
                // the selector value that opens the matching dialog.
                items(rows) { p ->
                    RowCard(
                        p = p,
                        role = role,
                        onSchedule = { schedulePlacement = it },
                        onResult = { resultPlacement = it },
                        onMark = { markPlacement = it }
                    )
                }
            }
        }
    }

    schedulePlacement?.let { p ->
        ScheduleDialog(
            p,
            teachers,
            onClose = { schedulePlacement = null },
            onSave = { day, time, teacher ->
                val body = buildJsonObject {
                    // The body keys are class_days, class_time and teacher_id, the last taken from
                    // the chosen teacher.
                    put("class_days", day)
                    put("class_time", time)
                    put("teacher_id", teacher.id)
                }
                scope.launch {
                    try {
                        // The selector is cleared only after api.schedule returns. On an exception
                        // the Toast shows and the dialog stays open with its entries.
                        api.schedule(p.id, body); schedulePlacement = null
                        reload()
                    } catch (e: Exception) {
                        Toast.makeText(context, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }

    resultPlacement?.let { p ->
        ResultDialog(
            p,
            levels,
            onClose = { resultPlacement = null },
            onSave = { code, days, notes ->
                val body = buildJsonObject {
                    // Sends the recommended level code, the duration in days and the notes under
                    // p's id.
                    put("recommended_level_code", code)
                    put("duration_days", days)
                    put("notes", notes)
                }
                scope.launch {
                    try {
                        api.result(p.id, body); resultPlacement = null
                        reload()
                    } catch (e: Exception) {
                        Toast.makeText(context, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }

    markPlacement?.let { p ->
        MarkDialog(
            p,
            onClose = { markPlacement = null },
            onSave = { codeId, test ->
                val body = buildJsonObject {
                    // Sends the approved level code id and the test link to api.finish.
                    put("approved_level_code_id", codeId)
                    put("test_link", test)
                }
                scope.launch {
                    try {
                        api.finish(p.id, body); markPlacement = null
                        reload()
                    } catch (e: Exception) {
                        Toast.makeText(context, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }

    if (showAddDialog) {
        // Adding sends no JSON body; only student.id is passed, and the dialog closes after the
        // call succeeds.
        AddToQueueDialog(
            addable,
            onClose = { showAddDialog = false },
            onAdd = { student ->
                scope.launch {
                    try {
                        api.addToPlacement(student.id); showAddDialog = false
                        reload()
                    } catch (e: Exception) {
                        // The dialog stays open on failure, so the same student can be chosen
                        // again.
                        Toast.makeText(context, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }
}
