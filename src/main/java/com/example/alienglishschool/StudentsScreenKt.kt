/*
 * Top-level composable lambdas supply the icons and text labels for the students screen, covering
 * the back and search icons, add, edit and delete icons, button captions, the delete confirmation
 * text and form field labels. Because they are top-level vals, each lambda is created once, and
 * the same instance is handed to every caller on every recomposition instead of a new lambda each
 * time. Strings are resolved with stringResource when the lambda is composed, so they follow the
 * current configuration.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

// CACHED COMPOSABLE LAMBDAS
val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = peyvPurple)
}

val searchText: @Composable () -> Unit = { Text(stringResource(R.string.search)) }

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it.
 */
val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null, tint = peyvDim(0.5f))
}

/**
 * The description uses the same student_add string that addStudentText shows as a bold heading.
 */
val addIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.student_add))
}

/**
 * The RowScope receiver matches the Material3 button content slot type, so this lambda and the
 * other RowScope ones can be passed straight in as button content.
 */
val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.delete), color = peyvDanger)
}

val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel), color = peyvHeading)
}

val confirmDeleteText: @Composable () -> Unit = {
    Text(stringResource(R.string.confirm_delete), color = peyvHeading)
}

val editIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit), tint = peyvDim(0.6f))
}

val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = peyvDanger)
}

val saveButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.save), color = peyvHeading, fontWeight = FontWeight.SemiBold)
}

/**
 * This is the same cancel label as cancelButtonText but tinted with peyvDim(0.6f) instead of
 * peyvHeading, so the two are not interchangeable.
 */
val cancelDimmedText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel), color = peyvDim(0.6f))
}

val addStudentText: @Composable () -> Unit = {
    Text(stringResource(R.string.student_add), color = peyvHeading, fontWeight = FontWeight.Bold)
}

val firstNameText: @Composable () -> Unit = {
    Text(stringResource(R.string.student_first_name))
}

val lastNameText: @Composable () -> Unit = {
    Text(stringResource(R.string.student_last_name))
}

val phoneText: @Composable () -> Unit = {
    Text(stringResource(R.string.student_phone))
}

val parentPhoneText: @Composable () -> Unit = {
    Text(stringResource(R.string.student_parent_phone))
}

val notesText: @Composable () -> Unit = {
    Text(stringResource(R.string.student_notes))
}
