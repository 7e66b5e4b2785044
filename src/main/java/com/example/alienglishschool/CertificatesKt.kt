/*
 * Draws the certificates screen body from state holders owned by the caller, and gives the
 * certificate dialog small helpers that write to that state. The body reads selectedTab, loading
 * and the lists on each recomposition. Tapping a tab writes selectedTab, which switches between
 * the certificate list (index 0) and the student list (any other index). The helpers only write
 * state: they close the dialog, record a chosen certificate before starting the assignment
 * coroutine, or clear the selection.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Screen content: tab row, then a loading placeholder, the empty state or the list of the active tab.
@Composable
internal fun ColumnScope.CertificatesScreenBody(
    selectedTab: MutableState<Int>,
    loading: MutableState<Boolean>,
    certificates: MutableState<List<Certificate>>,
    selectedCertificate: MutableState<Certificate?>,
    students: MutableState<List<Student>>,
    selectedStudent: MutableState<Student?>,
    levels: MutableState<List<Level>>
) {
    // Pill-shaped tabs.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(peyvPillRadius))
            .background(peyvSurfaceMuted)
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start
    ) {
        // The tab index comes from the position in this list: 0 is the cert_title tab and 1 is the
        // cert_cards tab. The when below only tests for 0, so the second tab falls into its else
        // branch.
        listOf(R.string.cert_title, R.string.cert_cards).forEachIndexed { index, title ->
            val active = selectedTab.value == index
            // weight(1f) splits the row evenly between the two tabs. clip comes before background
            // so the highlight follows the pill shape. The ripple writes selectedTab, which
            // recomposes the whole body.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(peyvPillRadius))
                    .background(if (active) peyvSurface else Color.Transparent)
                    .peyvRipple { selectedTab.value = index }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    stringResource(title),
                    style = peyvBodyStrongStyle.copy(
                        color = if (active) peyvPurple else peyvInkMuted
                    )
                )
            }
        }
    }
    Spacer(Modifier.height(space12))

    // Branch order matters. loading is checked first, so skeleton cards show even when the lists
    // already hold data. Only tab 0 has an empty state, so an empty student list just renders an
    // empty column.
    when {
        loading.value -> PeyvSkeletonCards(count = 4)
        selectedTab.value == 0 && certificates.value.isEmpty() -> PeyvEmptyState(
            icon = Icons.Outlined.WorkspacePremium,
            message = stringResource(R.string.cert_empty),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        )
        selectedTab.value == 0 -> PeyvLazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(bottom = peyvListBottomSpace)
        ) {
            // Rows are keyed from each certificate's id, so row state follows the certificate
            // rather than its index when the list changes. Duplicate ids would give duplicate
            // keys, which the lazy list rejects.
            items(
                certificates.value.size,
                key = CertificatesScreenCertificateKey({ it.id }, certificates.value),
                itemContent = { i -> CertificatesScreenCertificateContent(certificates.value, selectedCertificate)(this, i) },
            )
        }
        else -> PeyvLazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(bottom = peyvListBottomSpace)
        ) {
            // The whole levels holder is passed on, so each student row reads the current levels
            // list rather than a copy taken here.
            items(
                students.value.size,
                key = CertificatesScreenStudentKey({ it.id }, students.value),
                itemContent = { i -> CertificatesScreenStudentContent(students.value, selectedStudent, levels)(this, i) },
            )
        }
    }
}

/** Hides the dialog. */
private fun dismissCertificateDialog(dialogOpen: MutableState<Boolean>) {
    dialogOpen.value = false
}

/**
 * Hides the dialog, keeps the chosen certificate and runs [assignCert] in [scope].
 */
private fun onCertificateChosen(
    scope: CoroutineScope,
    dialogOpen: MutableState<Boolean>,
    selectedCertificate: MutableState<Certificate?>,
    assignCert: suspend () -> Unit,
    c: Certificate
) {
    // The dialog closes and the selection is stored before the launch, so assignCert can read the
    // chosen certificate from selectedCertificate.
    dialogOpen.value = false
    selectedCertificate.value = c
    // launch returns at once, so this handler does not wait for the assignment. The coroutine
    // runs, and is cancelled, with scope.
    scope.launch { assignCert() }
}

/** Clears the selected certificate. */
private fun clearSelectedCertificate(selectedCertificate: MutableState<Certificate?>) {
    // Nothing is launched here. Any assignment already started in scope keeps running after the
    // selection is cleared.
    selectedCertificate.value = null
}
