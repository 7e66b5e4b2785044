/*
 * Shows a class's name as a 16 sp semibold heading in peyvInk, and can only be called inside a
 * Column's scope.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun ColumnScope.ExamCardTitle(cls: SchoolClass) {
    Text(cls.name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = peyvInk)
}
