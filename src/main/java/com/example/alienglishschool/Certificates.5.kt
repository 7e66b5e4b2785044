/*
 * Draws a student card face in Compose: a rounded column with a three-stop linear gradient holds a
 * header row, then a body row that pairs the student's name, optional level and card code with a
 * QR code, then a footer caption. The same code string is printed and also passed through
 * CertificateRepository.cardUrl to build the QR content, so the visible code and the scanned link
 * always match.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Navy is both the gradient's last stop and the QR foreground colour, so changing it recolours
 * both.
 */
private val Navy = Color(0xFF1B2452)
private val Navy2 = Color(0xFF28346E)

/**
 * The caller supplies levelText already formatted; a blank value drops the level line entirely.
 */
@Composable
internal fun StudentCardFace(student: Student, code: String, levelText: String) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(
            Brush.linearGradient(listOf(Color(0xFF34418C), Navy2, Navy))
        ).padding(16.dp), verticalArrangement = Arrangement.Top
    ) {
        // header — title + card heading
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("PEYV HOUSE", color = Color.White, fontWeight = FontWeight.Black,
                fontSize = 15.sp, letterSpacing = 1.sp)
            // The weighted spacer pushes the heading to the right edge, whatever the title's
            // width.
            Spacer(Modifier.weight(1f))
            Text(stringResource(R.string.card_heading), color = Color(0xFFCCD0CF),
                fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the text column take all the width left beside the fixed 96 dp QR box.
            Column(Modifier.weight(1f)) {
                Text(student.fullName, color = Color.White, fontSize = 18.sp,
                    fontWeight = FontWeight.Bold)
                if (levelText.isNotBlank())
                    Text(levelText, color = Color(0xFFD5DBF5), fontSize = 12.sp)
                Spacer(Modifier.height(6.dp))
                // the card code is always laid out LTR
                Ltr { Text(code, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
            }
            // QR linking to the card-verification URL
            Box(Modifier.clip(RoundedCornerShape(8.dp))) {
                PeyvQrCode(CertificateRepository.cardUrl(code), size = 96.dp, color = Navy, logo = true)
            }
        }
        Spacer(Modifier.height(8.dp))
        // The footer caption is also kept left-to-right.
        Ltr {
            Text(
                stringResource(R.string.cert_app),
                color = Color(0x66BFE0FF), fontSize = 8.sp, letterSpacing = 3.sp
            )
        }
    }
}
