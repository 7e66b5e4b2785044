/*
 * Turns a string into a QR symbol and paints it as a grid of colored squares on a white Compose
 * canvas, optionally with a logo badge at the center. Encoding runs once per text and logo pair
 * and is cached across recompositions. Drawing reads that cached bit matrix and scales each module
 * to the canvas width. The logo flag affects both layers: it raises error correction from M to H
 * so the covered center can still be recovered, and it adds the overlay.
 */
package com.example.alienglishschool

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * QR code encoded with ZXing and drawn in Compose on a white square.
 * High error-correction when a logo sits in the center, so the
 * code still reads with the logo on top.
 */
@Composable
fun PeyvQrCode(
    text: String,
    modifier: Modifier = Modifier,
    size: Dp = 120.dp,
    color: Color = Color(0xFF1E2A5A),
    logo: Boolean = false
) {
    // Keyed on text and logo only, so a change of color or size redraws without encoding again.
    val matrix: BitMatrix? = remember(text, logo) {
        runCatching {
            // Width and height of 0 make ZXing return its minimum size, one matrix cell per module
            // including the 2-module margin; any encoding exception becomes null.
            QRCodeWriter().encode(
                text,
                BarcodeFormat.QR_CODE,
                0, 0,
                mapOf(
                    EncodeHintType.MARGIN to 2,
                    EncodeHintType.ERROR_CORRECTION to
                        if (logo) ErrorCorrectionLevel.H else ErrorCorrectionLevel.M
                )
            )
        }.getOrNull()
    }
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(size)) {
            drawRect(Color.White)
            // With no matrix, only the white square is shown.
            val m = matrix ?: return@Canvas
            val n = m.width
            if (n <= 0) return@Canvas
            // Module size comes from the canvas width, e.g. 120 px over 29 modules gives about
            // 4.14 px; the canvas is square, so this also fits the height.
            val cell = this.size.width / n
            for (y in 0 until n) {
                for (x in 0 until n) {
                    if (m[x, y]) {
                        // The extra half pixel overlaps neighbouring cells so fractional edges
                        // leave no hairline gaps.
                        drawRect(
                            color = color,
                            topLeft = Offset(x * cell, y * cell),
                            size = Size(cell + 0.5f, cell + 0.5f)
                        )
                    }
                }
            }
        }
        if (logo) {
            // The badge is 27% of the code's size on a padded white backing, centered by the outer
            // Box.
            Box(
                modifier = Modifier
                    .size(size * 0.27f)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.White)
                    .padding(2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(R.drawable.qr_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .matchParentSize()
                        .clip(RoundedCornerShape(3.dp))
                )
            }
        }
    }
}
