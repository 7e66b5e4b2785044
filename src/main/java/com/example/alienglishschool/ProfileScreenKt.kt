/*
 * Compose UI for the profile tab: a stack of section titles, cards, an edit button and one card
 * per school class. ProfileTabBody reads the user and data state holders during composition, so it
 * redraws when their values change. The role string decides two things: whether the no-record note
 * appears and which title heads the class list. Each class card shows a coloured dot, the class
 * name and its start–end time.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection

/**
 * Wraps the shared section header in a full-width row so every title spans the column.
 */
@Composable
internal fun SectionTitle(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        PeyvSectionHeader(text)
    }
}

@Composable
private fun ColumnScope.classCardContent(schoolClass: SchoolClass) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Falls back to the class name when the id is empty, so a class without an id still gets a
        // dot colour.
        val accentId = schoolClass.id.ifEmpty { schoolClass.name }
        Box(
            modifier = Modifier
                .size(space8)
                .clip(CircleShape)
                .background(peyvCourseColor(accentId))
        )
        Spacer(modifier = Modifier.width(space12))
        // The weight gives the name all width left after the dot and time, so a long name is cut
        // to one line with an ellipsis instead of pushing the time away.
        Text(
            text = schoolClass.name,
            style = peyvBodyStrongStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // The time range is always laid out left-to-right.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Text(
                text = "${schoolClass.startTime} - ${schoolClass.endTime}",
                style = peyvCaptionStyle
            )
        }
    }

}

// The profile's body: the role's figures, the contact rows and the edit action, then the classes.
@Composable
internal fun ProfileTabBody(
    role: String?,
    user: MutableState<AppUser?>,
    data: MutableState<ProfileData>,
    onEditProfile: () -> Unit,
) {
    // A null role becomes an empty string, so it is treated like any non-admin role below.
    val r = role.orEmpty()
    SectionTitle(stringResource(R.string.profile_overview))
    PeyvCard(Modifier.fillMaxWidth()) { ProfileStatsContent(r, data) }
    SectionTitle(stringResource(R.string.profile_contact))
    PeyvCard(Modifier.fillMaxWidth(), contentPadding = space4) { ProfileContactContent(r, user, data) }
    // For example, a null role with hasRecord false shows the note; an admin never sees it.
    if (!data.value.hasRecord && r != "admin") Text(stringResource(R.string.profile_no_record), style = peyvMicroStyle)
    PeyvSecondaryButton(stringResource(R.string.profile_edit), onEditProfile, Modifier.fillMaxWidth())
    if (data.value.classes.isNotEmpty()) {
        // Admins get the general classes title, everyone else the personal one.
        SectionTitle(stringResource(if (r == "admin") R.string.menu_classes else R.string.menu_my_classes))
        data.value.classes.forEach { PeyvCard(Modifier.fillMaxWidth()) { classCardContent(it) } }
    }
}
