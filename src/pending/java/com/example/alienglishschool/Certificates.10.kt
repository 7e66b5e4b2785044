/*
 * Draws one row of a certificate list: a gold badge tile, the certificate's title and subtitle,
 * and a download icon at the far end. The row only reads the certificate. Tapping anywhere on it
 * hands that certificate and the caller-owned selectedCertificate state to setSelectedCertificate.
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
import androidx.compose.foundation.lazy.items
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
 * The row never reads selectedCertificate itself; it only passes it on when tapped.
 */
@Composable
private fun certificateItem(
    certificate: Certificate,
    selectedCertificate: MutableState<Certificate?>,
) {
    // The unnamed Arrangement.Start and Alignment.CenterVertically fill the horizontalArrangement
    // and verticalAlignment parameters by position.
    Row(
        Modifier
            .fillMaxWidth()
            .peyvRipple { setSelectedCertificate(selectedCertificate, certificate) }
            .padding(space16),
        Arrangement.Start,
        Alignment.CenterVertically,
    ) {
        // The background repeats the icon's RGB value with a low alpha byte (0x25), so the tile is
        // a faint tint of the same gold.
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(Color(0x25FFC857)),
            Alignment.Center,
        ) {
            // A null content description keeps screen readers from announcing this icon.
            Icon(
                Icons.Outlined.WorkspacePremium,
                null,
                Modifier,
                Color(0xFFFFC857),
            )
        }
        Spacer(Modifier.width(space12))
        // Weight 1f gives the text column all the width left after the 44dp tile, the spacer and
        // the 20dp icon, so long text cannot push the download icon out of view.
        Column(
            Modifier.weight(1.0f),
            Arrangement.Top,
            Alignment.Start,
        ) {
            // Title and subtitle are cut to one line each, so every row keeps the same height.
            Text(
                certificate.title,
                color = Color(0xFF102033),
                maxLines = 1,
            )
            Spacer(Modifier.height(space4))
            Text(
                certificate.subtitle,
                color = Color(0xFF69819A),
                maxLines = 1,
            )
        }
        // This icon has no click handler of its own, so tapping it acts as a tap on the row.
        Icon(
            Icons.Filled.Download,
            null,
            Modifier.size(20.dp),
            Color(0xFF8DAACA),
        )
    }
}
