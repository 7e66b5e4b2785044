/*
 * Renders a search screen that loads, once, the current user and the classes, students and
 * teachers visible to them, then filters those lists in memory as the user types. A single
 * LaunchedEffect fills the state, clears the loading flag and focuses the field. After that, each
 * keystroke only updates query, and the remembered results list is rebuilt from the trimmed query.
 * The body shows one of four views: skeleton rows, a hint, a no-results message, or a list of
 * SearchHitTile rows. Only class hits carry an id, so only they reach onOpenClass, and the soft
 * keyboard is hidden first.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.isActive

@Composable
fun SearchScreen(
    onBack: () -> Unit = {},
    onOpenClass: (String) -> Unit = {},
) {
    // Raw field text; matching uses its trimmed copy q, so leading and trailing spaces never
    // change the results.
    var query by remember { mutableStateOf("") }
    var user by remember { mutableStateOf<AppUser?>(null) }
    var classes by remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    var students by remember { mutableStateOf<List<Student>>(emptyList()) }
    var teachers by remember { mutableStateOf<List<Teacher>>(emptyList()) }
    // Starts true so the first frames show skeleton rows instead of a misleading no-results
    // message before the effect has finished.
    var loading by remember { mutableStateOf(true) }
    val focus = remember { FocusRequester() }
    // May be null when no software keyboard controller is available, hence the safe call when a
    // hit is tapped.
    val controller = LocalSoftwareKeyboardController.current

    LaunchedEffect(Unit) {
        val u = UserRepository.loadCurrentUser()
        val all = ClassRepository.getAll()
        // Collects the ids of classes whose teacherId equals the current user's teacherId; these
        // ids are what EnrollmentRepository.visibleToMe is asked about.
        val myClassIds = all.filter { it.teacherId == u?.teacherId }.map { it.id }
        val visibleIds = EnrollmentRepository.visibleToMe(myClassIds)
        user = u
        // The class list is stored only after PeyvPermissions.visibleClasses has filtered it, so
        // the unfiltered list from getAll never reaches the results.
        classes = PeyvPermissions.visibleClasses(u, all, visibleIds)
        students = StudentRepository.visibleToMe()
        teachers = TeacherRepository.visibleToMe()
        loading = false
        // Focus is requested only after loading, so the keyboard opens once results can be shown,
        // and only while Search is still shown: leaving cancels the effect, and the reads above
        // then return empty lists instead of stopping it.
        if (isActive) focus.requestFocus()
    }

    // Falls back to "student" while the user is still loading or when none is returned, and the
    // permission check below then runs for that role.
    val role = user?.role ?: "student"
    val canViewStudentContactDetails = PeyvPermissions.canViewStudentContactDetails(role)
    val q = query.trim()
    // Keyed on the trimmed query, so typing a trailing space reuses the cached list. For example,
    // " ana " and "ana" both give q = "ana", and because matching ignores case, a class named
    // "Banana" matches.
    val results = remember(q, classes, students, teachers, canViewStudentContactDetails) {
        if (q.isEmpty()) {
            emptyList()
        } else {
            // Classes are added first, then teachers, then students, and rows appear in that
            // order.
            buildList<Hit> {
                classes.filter { it.name.contains(q, true) }.forEach {
                    add(Hit(it.name, it.room, Icons.AutoMirrored.Outlined.MenuBook, it.id))
                }
                // Teacher and student hits pass no class id, so their tiles are not clickable. The
                // phone becomes the detail only when canViewStudentContactDetails is true;
                // otherwise the empty detail hides the tile's second line.
                teachers.filter { it.name.contains(q, true) }.forEach {
                    add(
                        Hit(
                            it.name,
                            if (canViewStudentContactDetails) it.phone else "",
                            Icons.Outlined.School,
                        ),
                    )
                }
                students.filter { it.fullName.contains(q, true) }.forEach {
                    add(
                        Hit(
                            it.fullName,
                            if (canViewStudentContactDetails) it.phone else "",
                            Icons.Outlined.Person,
                        ),
                    )
                }
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(peyvBackground)
            .systemBarsPadding()
            .imePadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(peyvSurface)
                .padding(horizontal = space8, vertical = space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier.size(peyvMinTouch),
            ) {
                Icon(
                    painterResource(R.drawable.ic_back),
                    stringResource(R.string.back),
                    tint = peyvPurple,
                )
            }
            // One shape is shared by the clip and the field's outline so both round the same
            // corners.
            val shape = RoundedCornerShape(peyvFieldRadius)
            // weight(1f) gives the field all the Row width left after the back button.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier
                    .clip(shape)
                    .weight(1f)
                    .focusRequester(focus),
                textStyle = peyvFieldStyle,
                placeholder = {
                    Text(
                        stringResource(R.string.search_hint),
                        color = peyvInkFaint,
                    )
                },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // Shown whenever the raw query is non-empty, so a query of only spaces
                        // still offers clearing even though the body shows the hint.
                        IconButton(
                            onClick = { query = "" },
                            modifier = Modifier.size(peyvMinTouch),
                        ) {
                            Icon(
                                painterResource(R.drawable.ic_close),
                                stringResource(R.string.cancel),
                                tint = peyvInkMuted,
                            )
                        }
                    }
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                shape = shape,
                colors = peyvFieldColors(),
            )
        }
        PeyvHairline()
        // Branch order matters: loading wins over any typed query, and an empty trimmed query
        // shows the hint before results are checked.
        when {
            loading -> PeyvSkeletonRows(rows = 6)
            q.isEmpty() -> PeyvEmptyState(
                icon = Icons.Outlined.SearchOff,
                message = stringResource(R.string.search_hint),
            )
            results.isEmpty() -> PeyvEmptyState(
                icon = Icons.Outlined.SearchOff,
                message = stringResource(R.string.no_results),
            )
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = peyvScreenMargin,
                    top = space12,
                    end = peyvScreenMargin,
                    bottom = space32,
                ),
            ) {
                items(results) { hit ->
                    val openClass = hit.classId?.let { onOpenClass }
                    SearchHitTile(hit) {
                        // The keyboard is hidden before navigating so it does not stay open over
                        // the next screen.
                        controller?.hide()
                        openClass?.invoke(it)
                    }
                }
            }
        }
    }
}

/** One result row: icon, label and detail. Only a class hit carries an id, so only it is tappable. */
@Composable
private fun SearchHitTile(hit: Hit, onClick: (String) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = space8)
            .clip(RoundedCornerShape(peyvCardRadius))
            .background(peyvSurface)
            .then(hit.classId?.let { id -> Modifier.clickable { onClick(id) } } ?: Modifier)
            .padding(space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(hit.icon, null, tint = peyvPurple)
        Spacer(Modifier.width(space12))
        Column(Modifier.weight(1f)) {
            // The label is cut to one line with an ellipsis so that long names do not wrap.
            Text(hit.label, style = peyvBodyStrongStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The detail line is omitted when empty, which happens for people whose phone is
            // hidden and for classes with an empty room.
            if (hit.detail.isNotEmpty()) Text(hit.detail, style = peyvCaptionStyle)
        }
    }
}
