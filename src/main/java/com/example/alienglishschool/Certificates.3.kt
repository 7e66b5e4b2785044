/*
 * Renders a label-over-value pair as a centered column, with the label in small gray type and the
 * value in larger bold navy type.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val Navy = Color(0xFF1B2452)

@Composable
internal fun Fact(label: String, value: String) {
    // Centering both texts keeps the label over the value whichever of the two is wider.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Color(0xFF5A6275), fontSize = 10.sp)
        Text(value, color = Navy, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
