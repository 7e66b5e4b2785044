/*
 * Renders a certificates section from state holders that the caller owns: an optional student
 * card, then skeleton placeholders, an empty state or a lazy list of certificates. Small private
 * accessors read and write each holder's value, so the composable body never touches value
 * directly. Tapping the card sets the details flag to true. The list rows are built by
 * certificateItems, which passes the current certificate list and the selected-certificate holder
 * on to the row builders.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Navy and Navy2 are the last two stops of the student card's gradient, which runs from a lighter
 * blue into them.
 */
private val Navy = Color(0xFF1B2452)
private val Navy2 = Color(0xFF28346E)
private fun certificatesOf(state: MutableState<List<Certificate>>): List<Certificate> = state.value
private fun studentOf(state: MutableState<Student?>): Student? = state.value
private fun levelsOf(state: MutableState<List<Level>>): List<Level> = state.value
private fun isLoadingOf(state: MutableState<Boolean>): Boolean = state.value
private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun selectedCertificateOf(state: MutableState<Certificate?>): Certificate? = state.value
private fun isDetailsOpenOf(state: MutableState<Boolean>): Boolean = state.value
/**
 * Unlike the other accessors, this one is internal, so other files in the module can also set the
 * details flag.
 */
internal fun setDetailsOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
internal fun ColumnScope.certificatesContent(
    student: MutableState<Student?>,
    detailsOpen: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    certificates: MutableState<List<Certificate>>,
    selectedCertificate: MutableState<Certificate?>,
) {
    // The card appears only once a student value is present. While it is null, the list starts at
    // the top with no spacer.
    if (studentOf(student) != null) {
        // The modifier order matters. Clipping comes before the background and the ripple, so both
        // stay inside the rounded corners. Padding comes last, so the whole padded area stays
        // tappable.
        Row(
            Modifier
                .fillMaxWidth().clip(RoundedCornerShape(peyvCardRadius))
                .background(Brush.linearGradient(listOf(Color(0xFF34418C), Navy2, Navy)))
                .peyvRipple { setDetailsOpen(detailsOpen, true) }
                .padding(space16),
            Arrangement.Start,
            Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(Color(0x24FFFFFF)),
                Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Badge,
                    null,
                    Modifier,
                    Color(0xFFCCD0CF),
                )
            }
            Spacer(Modifier.width(space12))
            // A weight of 1 gives the text column all the width left after the 44 dp icon box and
            // the 12 dp spacer.
            Column(
                Modifier.weight(1.0f),
                Arrangement.Top,
                Alignment.Start,
            ) {
                Text(
                    stringResource(R.string.card_heading),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    stringResource(R.string.card_show),
                    color = Color(0xFFD5DBF5),
                    fontSize = 12.sp,
                )
            }
        }
        Spacer(Modifier.height(space16))
    }
    // Loading is checked first. While the flag is true, three skeleton cards show even if the list
    // is empty, so the empty message appears only after loading has ended.
    if (isLoadingOf(loading)) {
        PeyvSkeletonCards(Modifier, 3)
    } else if (certificatesOf(certificates).isEmpty()) {
        // The weight makes the empty state fill the height left in the parent column below the
        // optional card.
        PeyvEmptyState(
            Icons.Outlined.WorkspacePremium,
            stringResource(R.string.cert_empty_mine),
            Modifier
                .weight(1.0f)
                .fillMaxWidth(),
        )
    } else {
        // The list takes the remaining height and adds peyvListBottomSpace of padding after its
        // last row.
        PeyvLazyColumn(
            Modifier.weight(1.0f).fillMaxWidth(),
            PaddingValues(bottom = peyvListBottomSpace),
        ) {
            certificateItems(certificates, selectedCertificate)
        }
    }
}

// Certificates are keyed by their id so rows keep their state across list updates.
private fun certificateKey(certificate: Certificate): Any = certificate.id

private fun LazyListScope.certificateItems(certificates: MutableState<List<Certificate>>, selectedCertificate: MutableState<Certificate?>) {
    // The item count and the key builder's list are both read once, when this scope runs. Each
    // row's content reads the state again when that row composes.
    items(
        certificatesOf(certificates).size,
        key = MyCertificatesKey(::certificateKey, certificatesOf(certificates)),
        itemContent = { i -> MyCertificatesContent(certificatesOf(certificates), selectedCertificate)(this, i) },
    )
}

/**
 * This clears the selection by storing null in the holder.
 */
private fun certificateSelectAction(selectedCertificate: MutableState<Certificate?>) {
    setSelectedCertificate(selectedCertificate, null)
}

private fun emptyCertificatesAction() {
}
