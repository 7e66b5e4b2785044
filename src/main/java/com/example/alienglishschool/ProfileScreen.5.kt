/*
 * Renders two parts of a profile card from state the caller owns: a row of statistics that depends
 * on the role, with an optional payment chip, and a list of contact rows. Both functions read
 * MutableState values while composing, so any write to that state by the caller makes them
 * recompose with the new data. The role is compared with the literal strings "admin" and
 * "teacher", and any other string takes the third path.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material.icons.outlined.AlternateEmail
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.SupervisorAccount
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

// Stats row for the profile card; the shown stats depend on the role.
// Non-staff roles also get a payment chip when the payment state is known.
@Composable
fun ProfileStatsContent(role: String, profileData: MutableState<ProfileData>) {
    // Each Stat gets weight 1f, so the columns share the width equally: three thirds for admin,
    // two halves for teacher, three thirds otherwise.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        when (role) {
            "admin" -> {
                Stat(stringResource(R.string.classes_count), profileData.value.classes.size.toString(), peyvPurple, modifier = Modifier.weight(1f))
                Stat(stringResource(R.string.teachers_count), profileData.value.teacherCount.toString(), peyvPurple, modifier = Modifier.weight(1f))
                Stat(stringResource(R.string.students_count), profileData.value.studentCount.toString(), peyvPurple, modifier = Modifier.weight(1f))
            }
            "teacher" -> {
                Stat(stringResource(R.string.classes_count), profileData.value.classes.size.toString(), peyvPurple, modifier = Modifier.weight(1f))
                Stat(stringResource(R.string.students_count), profileData.value.studentCount.toString(), peyvPurple, modifier = Modifier.weight(1f))
            }
            else -> {
                Stat(stringResource(R.string.classes_count), profileData.value.classes.size.toString(), peyvPurple, modifier = Modifier.weight(1f))
                val rate = profileData.value.attendanceRate
                // A null rate shows "-" in faint ink; a rate of 85 shows "85%" in the colour
                // peyvRateColor picks for it.
                Stat(stringResource(R.string.attendance_rate), rate?.let { "$it%" } ?: "-", rate?.let { peyvRateColor(it) } ?: peyvInkFaint, modifier = Modifier.weight(1f))
                // Formats with one decimal using the default locale, so 4.56 shows as "4.6"; a
                // null average shows "-".
                Stat(stringResource(R.string.average), profileData.value.average?.let { "%.1f".format(it) } ?: "-", peyvPurple, modifier = Modifier.weight(1f))
            }
        }
    }
    // Uses the same role test as the else branch above, and hides the chip entirely while isPaid
    // is still null.
    if (role !in listOf("admin", "teacher") && profileData.value.isPaid != null) {
        Spacer(Modifier.height(space16))
        // After the null check this turns the Boolean? into a plain Boolean for choosing the text
        // and colour.
        val isPaid = profileData.value.isPaid == true
        PeyvChip(text = stringResource(if (isPaid) R.string.payment_paid else R.string.payment_unpaid), color = if (isPaid) peyvSuccess else peyvWarning)
    }
}

// Contact rows for the profile card; optional rows are only shown when they have a value.
@Composable
fun ProfileContactContent(role: String, currentUser: MutableState<AppUser?>, profileData: MutableState<ProfileData>) {
    // The email row is always drawn, with empty text when there is no current user.
    InfoRow(Icons.Outlined.AlternateEmail, stringResource(R.string.email), currentUser.value?.email ?: "", true)
    // Each hairline comes before its own row, so separators appear only between rows that are
    // actually shown.
    if (profileData.value.phone.isNotEmpty()) { PeyvHairline(start = peyvRowTextIndent); InfoRow(Icons.Outlined.Phone, stringResource(R.string.student_phone), profileData.value.phone, true) }
    if (profileData.value.parentPhone.isNotEmpty()) { PeyvHairline(start = peyvRowTextIndent); InfoRow(Icons.Outlined.SupervisorAccount, stringResource(R.string.student_parent_phone), profileData.value.parentPhone, true) }
    PeyvHairline(start = peyvRowTextIndent); InfoRow(Icons.Outlined.Badge, stringResource(R.string.role_label), role, false)
    if (profileData.value.notes.isNotEmpty()) { PeyvHairline(start = peyvRowTextIndent); InfoRow(Icons.AutoMirrored.Outlined.Notes, stringResource(R.string.student_notes), profileData.value.notes, false) }
}
