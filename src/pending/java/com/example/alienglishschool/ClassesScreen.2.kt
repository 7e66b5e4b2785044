package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun ClassesScreen(
    onBack: () -> Unit = {},
    onOpenClass: (id: String) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // These use remember, not rememberSaveable, so they survive recomposition but are rebuilt and
    // reloaded after a configuration change.
    val classes = remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    val terms = remember { mutableStateOf<List<Term>>(emptyList()) }
    val teachers = remember { mutableStateOf<List<Teacher>>(emptyList()) }
    val levels = remember { mutableStateOf<List<Level>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // A null value hides the dialog. An existing class opens it for editing, and a fresh
    // SchoolClass() from the add button opens it for a new class.
    val selectedClass = remember { mutableStateOf<SchoolClass?>(null) }
    val pendingDelete = remember { mutableStateOf<SchoolClass?>(null) }

    // Keyed on Unit, this loads once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        classesScreenReload(loading, classes, terms, teachers, levels)
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(peyvScreenGradient)),
    ) {
        // The 300dp circle is shifted 110dp right and 80dp up, so part of it hangs past the
        // top-right corner as a glow.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .offset(x = 110.dp, y = (-80).dp)
                .size(300.dp)
                .background(
                    brush = Brush.radialGradient(
                        listOf(
                            peyvBlue.copy(alpha = 0.35f),
                            Color.Transparent,
                        ),
                    ),
                    shape = CircleShape,
                ),
        )

        Column(
            Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .imePadding(),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        modifier = Modifier.size(24.dp),
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = stringResource(R.string.back),
                        tint = peyvDim(0.85f),
                    )
                }
                Text(
                    text = stringResource(R.string.classes_title),
                    color = peyvHeading,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp),
                )
            }

            when {
                // Loading is checked before emptiness, so the empty list held during a load shows
                // the spinner rather than the no-classes message.
                loading.value -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = peyvPurple)
                    }
                }

                classes.value.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.no_classes),
                            color = peyvDim(0.5f),
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                else -> {
                    PeyvLazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            start = 20.dp,
                            top = 0.dp,
                            end = 20.dp,
                            bottom = 100.dp,
                        ),
                    ) {
                        // Lazy list keys must be unique, so two classes with the same id would
                        // make the list throw.
                        items(
                            items = classes.value,
                            key = { it.id },
                        ) { c ->
                            ClassCard(
                                schoolClass = c,
                                teacherName = teachers.value.find { it.id == c.teacherId }?.name
                                    ?: "",
                                termTitle = terms.value.find { it.id == c.termId }?.title ?: "",
                                onClick = { onOpenClass(c.id) },
                                onEdit = { selectedClass.value = c },
                                onDelete = { pendingDelete.value = c },
                            )
                        }
                    }
                }
            }
        }

        // The button sits outside the padded Column, so it applies its own system-bar and keyboard
        // insets.
        FloatingActionButton(
            onClick = { selectedClass.value = SchoolClass() },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .systemBarsPadding()
                .imePadding()
                .padding(24.dp),
            containerColor = peyvPurple,
            contentColor = peyvOnAccent,
        ) {
            Icon(Icons.Default.Add, contentDescription = stringResource(R.string.class_add))
        }
    }

    selectedClass.value?.let { sc ->
        ClassDialog(
            schoolClass = sc,
            terms = terms.value,
            teachers = teachers.value,
            levels = levels.value,
            onDismiss = { selectedClass.value = null },
            onSave = { saved ->
                scope.launch {
                    // The dialog stays open until the save returns, and only then is it cleared.
                    appRepository.saveClass(saved)
                    selectedClass.value = null
                    // The lists are fetched again rather than patched in place, so ordering and
                    // linked names come from the repository.
                    classesScreenReload(loading, classes, terms, teachers, levels)
                }
            },
        )
    }

    pendingDelete.value?.let { sc ->
        AlertDialog(
            modifier = peyvDialogEnter(),
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // This uses the id captured when the dialog opened, not whatever
                        // pendingDelete holds now.
                        appRepository.deleteClass(sc.id)
                        pendingDelete.value = null
                        // Reloading sets loading again, so the spinner replaces the list until the
                        // fresh data arrives.
                        classesScreenReload(loading, classes, terms, teachers, levels)
                    }
                }) {
                    Text(
                        stringResource(R.string.delete),
                        color = peyvDanger,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete.value = null }) {
                    Text(stringResource(R.string.cancel), color = peyvDim(0.7f))
                }
            },
            title = {
                Text(stringResource(R.string.confirm_delete), color = peyvHeading)
            },
            text = {
                Text(
                    stringResource(R.string.delete_class_message, sc.name),
                    color = peyvDim(0.8f),
                )
            },
            containerColor = peyvSurface,
        )
    }
}
