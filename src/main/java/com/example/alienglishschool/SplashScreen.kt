package com.example.alienglishschool

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** How long the brand shows before the app goes on. */
private const val SplashMillis = 1200L

/**
 * The brand screen shown once at launch: logo, wordmark and the school's name on the Welcome
 * screen's navy gradient. After a short pause it calls [onContinue].
 */
@Composable
fun SplashScreen(onContinue: () -> Unit = {}) {
    // Keyed on Unit, so the pause runs once while the splash is on screen.
    LaunchedEffect(Unit) {
        delay(SplashMillis)
        onContinue()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF34418C), Color(0xFF28346E), Color(0xFF1B2452)))),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.logo_peyv),
            contentDescription = stringResource(R.string.brand_name),
            modifier = Modifier.size(120.dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(space24))
        Image(
            painter = painterResource(R.drawable.peyv_wordmark),
            contentDescription = null,
            modifier = Modifier.width(180.dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(space16))
        Text(
            text = stringResource(R.string.app_name),
            color = Color.White.copy(alpha = 0.88f),
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
