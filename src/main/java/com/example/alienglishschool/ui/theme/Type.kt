/*
 * Builds the app's Material 3 Typography so that all fifteen text roles share the vazirmatn font
 * family and differ only in size, line height and weight, each role being produced by the private
 * helper vazir. Display and headline roles are bold, title roles semibold or medium, body roles
 * normal and label roles medium.
 */
package com.example.alienglishschool.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.alienglishschool.vazirmatn

// Material 3 type scale mapped to Vazirmatn.
val Typography: Typography = Typography(
    displayLarge = vazir(size = 52, lineHeight = 68, weight = FontWeight.Bold),
    displayMedium = vazir(size = 42, lineHeight = 56, weight = FontWeight.Bold),
    displaySmall = vazir(size = 34, lineHeight = 46, weight = FontWeight.Bold),

    headlineLarge = vazir(size = 30, lineHeight = 42, weight = FontWeight.Bold),
    headlineMedium = vazir(size = 26, lineHeight = 38, weight = FontWeight.Bold),
    headlineSmall = vazir(size = 24, lineHeight = 36, weight = FontWeight.Bold),

    titleLarge = vazir(size = 20, lineHeight = 30, weight = FontWeight.SemiBold),
    titleMedium = vazir(size = 17, lineHeight = 28, weight = FontWeight.SemiBold),
    titleSmall = vazir(size = 15, lineHeight = 24, weight = FontWeight.Medium),

    bodyLarge = vazir(size = 16, lineHeight = 28, weight = FontWeight.Normal),
    bodyMedium = vazir(size = 15, lineHeight = 26, weight = FontWeight.Normal),
    bodySmall = vazir(size = 13, lineHeight = 22, weight = FontWeight.Normal),

    labelLarge = vazir(size = 15, lineHeight = 22, weight = FontWeight.Medium),
    labelMedium = vazir(size = 13, lineHeight = 20, weight = FontWeight.Medium),
    labelSmall = vazir(size = 12, lineHeight = 18, weight = FontWeight.Medium),
)

/**
 * Converts plain integer values to sp, so size 16 with lineHeight 28 gives 16.sp text on a 28.sp
 * line; letterSpacing stays at its 0.0 sp default because no role in Typography passes it.
 */
private fun vazir(
    size: Int,
    lineHeight: Int,
    weight: FontWeight = FontWeight.Normal,
    letterSpacing: Double = 0.0,
): TextStyle = TextStyle(
    fontFamily = vazirmatn,
    fontSize = size.sp,
    lineHeight = lineHeight.sp,
    fontWeight = weight,
    letterSpacing = letterSpacing.sp,
)
