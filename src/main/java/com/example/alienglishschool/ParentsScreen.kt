/*
 * Shows and edits the school's parents and the students linked to them as their children.
 * ParentsScreen holds every piece of screen state: the loaded parents and students, a loading
 * flag, and three nullable parents that each open one dialog when set. Every change goes through
 * ParentRepository inside a launched coroutine and then calls reload, which fetches both lists
 * again. ParentCard draws one parent and reports taps back through callbacks. ParentDialog and
 * LinkChildDialog hand back the edited parent or the picked student.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.SupervisorAccount
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun ParentsScreen(onBack: () -> Unit = {}) {
    // Repository calls are suspend functions, and they are started from click callbacks that
    // cannot suspend, so this scope launches them; its coroutines belong to the screen's
    // composition.
    val scope = rememberCoroutineScope()
    var parents by remember { mutableStateOf<List<Parent>>(emptyList()) }
    var students by remember { mutableStateOf<List<Student>>(emptyList()) }
    // Loading starts as true, so the first frame shows skeleton cards instead of the empty state
    // before the initial load has returned.
    var loading by remember { mutableStateOf(true) }
    // A non-null value opens ParentDialog. The FAB and the empty-state action set a fresh
    // Parent(), and the dialog treats a blank id as a new parent.
    var editing by remember { mutableStateOf<Parent?>(null) }
    var linking by remember { mutableStateOf<Parent?>(null) }
    var delete by remember { mutableStateOf<Parent?>(null) }

    // Every mutation calls this afterwards. It sets loading to true first, so the list is swapped
    // for skeletons while both repositories are read one after the other. The flag is only cleared
    // after both lists have been assigned.
    suspend fun reload() {
        loading = true
        parents = ParentRepository.getAll()
        students = StudentRepository.getAll()
        loading = false
    }
    // The Unit key runs the first load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }
    // The map is rebuilt only when the students list changes. It serves both as an existence check
    // for child ids and as a name lookup; if two students share an id, associateBy keeps the last
    // one.
    val studentById = remember(students) { students.associateBy { it.id } }

    PeyvScreenWithFab(
        title = stringResource(R.string.parents),
        fabIcon = Icons.Default.Add,
        fabLabel = stringResource(R.string.parent_add),
        onFab = { editing = Parent() },
        onBack = onBack
    ) {
        // Loading is checked first, so an empty parents list during a reload shows skeletons, not
        // the empty state.
        when {
            loading -> PeyvSkeletonCards(count = 5)
            parents.isEmpty() -> PeyvEmptyState(
                icon = Icons.Outlined.SupervisorAccount,
                message = stringResource(R.string.parent_empty),
                modifier = Modifier.weight(1f).fillMaxWidth(),
                actionLabel = stringResource(R.string.parent_add),
                onAction = { editing = Parent() }
            )
            else -> PeyvLazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = peyvListBottomSpace)
            ) {
                // Keying by parent id keeps each item tied to its parent across reloads. Compose
                // requires these keys to be unique within the list.
                items(parents, key = { it.id }) { parent ->
                    // Only children that still exist as students are shown (and removable by index).
                    val linkedIds = parent.childIds.filter { it in studentById }
                    // getValue cannot miss here, because linkedIds holds only ids that are keys of
                    // studentById. childNames and linkedIds therefore have the same length and
                    // order.
                    ParentCard(
                        parent = parent,
                        childNames = linkedIds.map { studentById.getValue(it).fullName },
                        onEdit = { editing = parent },
                        onAddChild = { linking = parent },
                        onRemoveChild = { index ->
                            scope.launch {
                                // The index counts only the linked children shown on the card, so
                                // it is mapped through linkedIds rather than through
                                // parent.childIds, which may still hold ids of students that no
                                // longer exist. unlinkChild drops the id from parents.childIds and
                                // the parent's id from students.parentIds.
                                ParentRepository.unlinkChild(parent.id, linkedIds[index])
                                reload()
                            }
                        },
                        onDelete = { delete = parent }
                    )
                }
            }
        }
    }

    // The dialog is shown for as long as editing is non-null. Cancel only clears it, while save
    // persists first and only then closes the dialog and reloads.
    editing?.let { p ->
        ParentDialog(parent = p, onDismiss = { editing = null }, onSave = { updated ->
            scope.launch {
                ParentRepository.save(updated)
                editing = null
                reload()
            }
        })
    }

    // The parent p is the one captured when the link button was tapped. Students already among its
    // childIds are left out: with childIds [a, b] and students a, b and c, only c is offered.
    linking?.let { p ->
        val available = students.filter { it.id !in p.childIds }
        LinkChildDialog(
            students = available,
            onDismiss = { linking = null },
            onPick = { student ->
                scope.launch {
                    // The new id goes at the end of childIds, so the chip appears last on the card
                    // after the reload; linkChild also adds the parent to students.parentIds.
                    ParentRepository.linkChild(p.id, student.id)
                    linking = null
                    reload()
                }
            }
        )
    }

    // Deleting needs this second confirmation; the card's delete icon only sets the delete state.
    delete?.let { p ->
        AlertDialog(
            onDismissRequest = { delete = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The dialog stays up until the delete has returned, and then the list is
                        // reloaded without the removed parent.
                        ParentRepository.delete(p.id)
                        delete = null
                        reload()
                    }
                }) { Text(stringResource(R.string.delete), color = peyvDanger) }
            },
            modifier = peyvDialogEnter(),
            dismissButton = {
                TextButton(onClick = { delete = null }) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.confirm_delete), color = peyvInk) },
            text = {
                Column {
                    Text(p.name, color = peyvInkMuted)
                    PeyvTrashNote()
                }
            },
            containerColor = peyvSurface
        )
    }
}

/**
 * The card keeps no state and changes nothing itself. Tapping the card asks to edit, the trash
 * icon asks to delete, each chip's close button asks to unlink by position, and the bottom button
 * asks to link a child.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ParentCard(
    parent: Parent,
    childNames: List<String>,
    onEdit: () -> Unit,
    onAddChild: () -> Unit,
    onRemoveChild: (Int) -> Unit,
    onDelete: () -> Unit
) {
    PeyvCard(modifier = Modifier.fillMaxWidth().padding(bottom = peyvCardGap), onClick = onEdit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The initial is the first character of the name, or an empty string when the name is
            // empty.
            PeyvPersonAvatar(
                token = MessageRepository.parentToken(parent.id),
                initial = parent.name.take(1),
                accent = peyvBlue
            )
            Spacer(Modifier.width(space12))
            Column(modifier = Modifier.weight(1f)) {
                Text(parent.name, color = peyvInk, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                // The phone line is left out entirely when the phone is blank, so the name sits
                // alone in the column.
                if (parent.phone.isNotBlank()) {
                    // Phone numbers always read left to right.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Text(parent.phone, color = peyvInkFaint, fontSize = 12.sp)
                    }
                }
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = peyvInkFaint)
            }
        }
        Spacer(Modifier.height(space12))
        PeyvHairline()
        Spacer(Modifier.height(space12))
        Text(stringResource(R.string.parent_children), color = peyvInkFaint, fontSize = 12.sp)
        Spacer(Modifier.height(space8))
        // With no shown children, a placeholder text takes the place of the chips. An extra small
        // spacer keeps the link button spaced away from the text.
        if (childNames.isEmpty()) {
            Text(stringResource(R.string.parent_no_children), color = peyvInkGhost, fontSize = 13.sp)
            Spacer(Modifier.height(space8))
        } else {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(space8), verticalArrangement = Arrangement.spacedBy(space8)) {
                // The index passed back is the chip's position in childNames, which the caller
                // maps through the matching linkedIds list.
                childNames.forEachIndexed { index, name ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        PeyvChip(name, color = peyvPurple)
                        // The close icon has no content description, and its button is narrowed to
                        // sit tightly beside its chip.
                        IconButton(onClick = { onRemoveChild(index) }, modifier = Modifier.width(28.dp)) {
                            Icon(Icons.Default.Close, contentDescription = null, tint = peyvInkFaint)
                        }
                    }
                }
            }
            Spacer(Modifier.height(space12))
        }
        PeyvSecondaryButton(
            text = stringResource(R.string.parent_link_child),
            onClick = onAddChild,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * The three fields are seeded once from the given parent. On save, copy keeps the id and every
 * field that is not edited here, and the edited text is trimmed, so "  Ana " is stored as "Ana".
 */
@Composable
private fun ParentDialog(
    parent: Parent,
    onDismiss: () -> Unit,
    onSave: (Parent) -> Unit
) {
    var name by remember { mutableStateOf(parent.name) }
    var phone by remember { mutableStateOf(parent.phone) }
    var email by remember { mutableStateOf(parent.email) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSave(parent.copy(name = name.trim(), phone = phone.trim(), email = email.trim())) },
                enabled = name.isNotBlank()
            ) { Text(stringResource(R.string.save)) }
        },
        modifier = peyvDialogEnter(),
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = {
            Text(
                if (parent.id.isBlank()) stringResource(R.string.parent_add)
                else stringResource(R.string.parent_edit),
                color = peyvInk, fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(modifier = Modifier.peyvVerticalScroll()) {
                OutlinedTextField(
                    value = name, onValueChange = { name = it },
                    label = { Text(stringResource(R.string.parent_name)) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(), colors = peyvFieldColors(), textStyle = peyvFieldStyle
                )
                Spacer(modifier = Modifier.height(space12))
                OutlinedTextField(
                    value = phone, onValueChange = { phone = it },
                    label = { Text(stringResource(R.string.teacher_phone)) }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth(), colors = peyvFieldColors(), textStyle = peyvFieldStyle
                )
                Spacer(modifier = Modifier.height(space12))
                OutlinedTextField(
                    value = email, onValueChange = { email = it },
                    label = { Text(stringResource(R.string.email)) }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth(), colors = peyvFieldColors(), textStyle = peyvFieldStyle
                )
            }
        },
        containerColor = peyvSurface
    )
}

/**
 * The dropdown options are built from students in their given order, so a chosen position indexes
 * straight back into the same list.
 */
@Composable
private fun LinkChildDialog(
    students: List<Student>,
    onDismiss: () -> Unit,
    onPick: (Student) -> Unit
) {
    var alias by remember { mutableStateOf("") } // what the user sees
    var aliasIndex by remember { mutableStateOf(-1) } // the picked row, so equal names stay apart
    // Confirming links the student at the picked row. Until a row is picked, nothing is linked and
    // the dialog stays open.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                // Map the selected row back to its Student.
                students.getOrNull(aliasIndex)?.let(onPick)
            }, enabled = alias.isNotBlank()) { Text(stringResource(R.string.select)) }
        },
        modifier = peyvDialogEnter(),
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.parent_link_child), color = peyvInk, fontWeight = FontWeight.Bold) },
        text = {
            if (students.isEmpty()) Text(stringResource(R.string.nothing_yet), color = peyvInkMuted)
            else PeyvChoiceDropdown(
                label = stringResource(R.string.select_child),
                options = students.map { it.fullName },
                selected = alias, onSelect = { alias = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = stringResource(R.string.select),
                onSelectIndex = { aliasIndex = it }
            )
        },
        containerColor = peyvSurface
    )
}
