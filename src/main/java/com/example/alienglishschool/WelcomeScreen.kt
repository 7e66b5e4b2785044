/*
 * Renders a welcome screen split into a gradient header, which takes all height the bottom column
 * leaves, and a column of actions below it. The wordmark, subtitle, tagline, farewell notice and
 * footer fade from 0 to 1 over 500 ms after first composition. The starting language is read from
 * the application locales and then kept in local state, which the toggle updates while also
 * reporting the new code through onLanguage. Two boolean states, set by the secondary button and
 * the info button, decide whether each dialog is composed, and each dialog's callback clears its
 * own flag.
 */
package com.example.alienglishschool

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val LogoAspect = 0.9497154f
private val LogoHeight = 240.dp
private val LogoInset = 12.dp
private val LogoCurve = 36.dp

@Composable
fun WelcomeScreen(
    onLogin: () -> Unit = {},
    onLanguage: (String) -> Unit = {},
    farewell: String? = null
){

    // toLanguageTags joins all locales with commas, and substringBefore("-") keeps the text before
    // the first hyphen, so "fa-IR,en-US" gives "fa".
    val tag=androidx.appcompat.app.AppCompatDelegate.getApplicationLocales().toLanguageTags()
    val short=tag.substringBefore("-")
    // Only an exact "fa" or "en" survives. For example, "en-GB" gives "en", but "en,fa" has no
    // hyphen, stays whole and falls back to "ckb", as does any other language.
    val startLang=if(short=="fa"||short=="en")short else "ckb"
    // remember without keys keeps the first value, so a startLang recomputed on a later
    // recomposition does not overwrite the user's toggle choice.
    val language = remember { mutableStateOf(startLang) }
    val showCreator = remember { mutableStateOf(false) }
    val showAdmin   = remember { mutableStateOf(false) }
    val visible = remember { mutableStateOf(false) }

    // The effect runs once on entering composition. Because visible starts false, the first frame
    // draws alpha at 0, and flipping it here starts the 500 ms tween toward 1.
    LaunchedEffect(Unit) { visible.value = true }
    val alpha by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (visible.value) 1f else 0f,
        animationSpec = androidx.compose.animation.core.tween(500),
        label = "fade"
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(peyvSurface)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives this box the height left after the bottom column is measured. clip
        // comes before background and drawBehind, so both the gradient and the glow circles are
        // cut to the rounded bottom corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(bottomStart = 40.dp, bottomEnd = 40.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xFF34418C), Color(0xFF28346E), Color(0xFF1B2452))
                    )
                )
                .drawBehind { drawGlowCircles(this) },
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(horizontal = peyvScreenMargin),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The toggles carry no alpha modifier, so they are shown at full opacity from the
                // first frame while the branding fades in.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    PeyvLanguageToggle(language.value, { language.value = it; onLanguage(it) })
                    Spacer(Modifier.width(space8))
                    PeyvThemeToggle()
                }

                // Together with the 1.2 weight below, this splits the free height around the
                // branding group. For example, 110 dp spare gives 50 dp above and 60 dp below, so
                // the group sits slightly above centre.
                Spacer(Modifier.weight(1f))

                val wordmarkShape = RoundedCornerShape(34.dp)
                // shadow comes before clip, with clip = false, so the shadow is drawn outside the
                // rounded shape rather than cut away. Padding after background keeps the white
                // card at 248 by 128 dp and leaves the image an area of 188 by 80 dp.
                Box(
                    modifier = Modifier
                        .alpha(alpha)
                        .size(width = 248.dp, height = 128.dp)
                        .shadow(18.dp, wordmarkShape, clip = false)
                        .clip(wordmarkShape)
                        .background(Color.White)
                        .padding(horizontal = 30.dp, vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.peyv_wordmark),
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxSize()
                    )
                }

                Spacer(Modifier.height(22.dp))
                Text(
                    text = stringResource(R.string.brand_subtitle),
                    color = Color.White.copy(0.88f),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.alpha(alpha)
                )
                Spacer(Modifier.height(18.dp))

                // RoundedCornerShape(50) is a percentage, so the corners are half the height and
                // the tagline background is a pill.
                Box(
                    modifier = Modifier
                        .alpha(alpha)
                        .clip(RoundedCornerShape(50))
                        .background(Color.White.copy(0.12f))
                        .padding(horizontal = 18.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = stringResource(R.string.brand_tagline),
                        color = Color.White,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }

                Spacer(Modifier.weight(1.2f))
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = peyvScreenMargin),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Optional farewell notice
            if(!farewell.isNullOrBlank()){
                // This spacer sits inside the condition, so the gap above the buttons only grows
                // when a notice is shown. Null, empty or whitespace-only text shows nothing.
                Spacer(Modifier.height(space16))
                Row(
                    modifier = Modifier
                        .alpha(alpha)
                        .clip(RoundedCornerShape(peyvCardRadius))
                        .background(peyvPurpleSoft)
                        .padding(horizontal = space16, vertical = space12),
                    verticalAlignment = Alignment.CenterVertically
                ){ Text(farewell, textAlign=TextAlign.Center, style = peyvBodyStrongStyle.copy(color = peyvPurple)) }
            }
            Spacer(Modifier.height(28.dp))
            PeyvPrimaryButton(stringResource(R.string.login), onLogin, Modifier.fillMaxWidth())
            Spacer(Modifier.height(peyvCardGap))
            // This button does not call back to the caller. It only sets showAdmin, which makes
            // AdminDialog appear on the next recomposition.
            PeyvSecondaryButton(stringResource(R.string.acc_no_account), { showAdmin.value = true }, Modifier.fillMaxWidth())
            Spacer(Modifier.height(22.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(alpha)
                    .padding(bottom = space16),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.copyright),
                    style = peyvMicroStyle
                )
                Spacer(Modifier.weight(1f))
                YouTubeButton()
                Spacer(Modifier.width(space8))
                InfoButton { showCreator.value = true }
            }
        }

    }
    // Both dialogs are composed after the Column rather than inside it, so they do not change the
    // layout. Each stays open until its dismiss lambda resets its flag, and both could be open at
    // once if both flags were set.
    if (showCreator.value) CreatorDialog { showCreator.value = false }
    if (showAdmin.value) AdminDialog { showAdmin.value = false }
}
