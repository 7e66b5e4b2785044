package com.example.alienglishschool

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ===============================  MOTION & GEOMETRY  ===============================
const val peyvDialogMillis      = 220
const val peyvPressMillis       = 120    // press scale/alpha out-tween
const val peyvTransitionMillis  = 300    // animated* composable default
/**
 * This scale is applied on press and animated back over peyvPressMillis.
 */
const val peyvPressScale        = 0.97f
const val peyvAvatarTintAlpha   = 0.08f  // group-avatar / tinted-header container fills
const val peyvTileTintAlpha     = 0.06f  // quick-tile resting fill

// ===============================  COLOR SCHEMES  ===================================
val peyvLightColors = PeyvColorScheme(
    Color(0xFF3E1259), Color(0xFF9BA8AB), Color(0xFF2A0C3D), Color(0xFFEEF1F2),
    Color(0xFF218044), Color(0xFF035073), Color(0xFFC62828),
    Color(0xFF1A1A1A), Color(0xFF5F5F5F), Color(0xFF7D7D7D), Color(0xFFD8D8D8),
    Color(0xFFECECEC), Color(0xFFFAFAFA), Color(0xFFFFFFFF), Color(0xFFF5F5F5),
    Color(0xFFEFEFEF), Color(0xFFEDEDED),
    false,
)

/**
 * Arguments are positional, and all but the trailing flag are Color. Moving a value or a
 * constructor parameter swaps color roles without a compile error.
 */
val peyvDarkColors = PeyvColorScheme(
    Color(0xFFA579D6), Color(0xFF9BA8AB), Color(0xFF8A5CBF), Color(0xFFEEF1F2),
    Color(0xFF5CC183), Color(0xFF9BA8AB), Color(0xFFE86A72),
    Color(0xFFF7F7F9), Color(0xFFDDDDE4), Color(0xFFB4B4BE), Color(0xFF6E6E78),
    Color(0xFF3E3E46), Color(0xFF121215), Color(0xFF1B1B1F), Color(0xFF26262B),
    Color(0xFF2C2C31), Color(0xFF26262B),
    true,
)

/**
 * The same positional order as the other schemes applies here. This is the default scheme for
 * localPeyvColors.
 */
val peyvNavyLightColors = PeyvColorScheme(
    Color(0xFF14315C), Color(0xFF253745), Color(0xFF0E2342), Color(0xFFEEF1F2),
    Color(0xFF1F7A44), Color(0xFF034666), Color(0xFFBE2C2C),
    Color(0xFF1A1F29), Color(0xFF545C6A), Color(0xFF838C9B), Color(0xFFC7CBD2),
    Color(0xFFE3E1DA), Color(0xFFF6F5F1), Color(0xFFFFFFFF), Color(0xFFF0EFEA),
    Color(0xFFE8E7E1), Color(0xFFEAE9E3),
    false,
)

val peyvNavyDarkColors = PeyvColorScheme(
    Color(0xFF8CB4EA), Color(0xFF9BA8AB), Color(0xFF6C97D4), Color(0xFFEEF1F2),
    Color(0xFF5CC183), Color(0xFF9BA8AB), Color(0xFFE86A72),
    Color(0xFFEEF2F8), Color(0xFFC2CBD8), Color(0xFF93A0B1), Color(0xFF5A6879),
    Color(0xFF2A3648), Color(0xFF0F151E), Color(0xFF17202C), Color(0xFF1F2A38),
    Color(0xFF23303F), Color(0xFF1F2A38),
    true,
)

// Active scheme; defaults to the navy light palette when nothing is provided.
val localPeyvColors: ProvidableCompositionLocal<PeyvColorScheme> = staticCompositionLocalOf { peyvNavyLightColors }

// ==========================  SPACING  (4-pt rhythm)  ===============================
// The composition vocabulary — every gap, padding and negative space is one of these.
val space4  = 4.dp
val space8  = 8.dp
val space12 = 12.dp
val space16 = 16.dp
val space24 = 24.dp
val space32 = 32.dp

val peyvScreenMargin    = space24   // screen edge padding
/**
 * This value sits outside the Space set but is still a multiple of 4.
 */
val peyvSectionGap      = 20.dp     // gap between sections
val peyvListBottomSpace = 96.dp     // bottom clearance under lists
val peyvCardGap         = space12   // between cards / in grids
val peyvQuickTileHeight = 76.dp     // quick-action tile height

// ==========================  RADIUS  ===============================================
val peyvRadiusSmall = 8.dp          // prompt, example pad, inner insets
val peyvCardRadius  = 16.dp         // cards, bubbles, quick-tiles
val peyvFieldRadius = 16.dp         // text fields / sheet inputs
val peyvChipRadius  = 12.dp         // tag chips
/**
 * This is larger than half of every height defined here (for example 52 / 2 = 26), so corners come
 * out as full semicircles.
 */
val peyvPillRadius  = 100.dp        // pill corners

// ==========================  ELEVATION  ============================================
val peyvHairlineWidth   = 1.dp
val peyvElevationRest    = 1.dp     // resting surfaces
val peyvElevationRaised  = 3.dp     // lifted / fab
val peyvElevationPressed = 8.dp     // interactive pressed-lift

// ==========================  CONTROL & DIMENSIONS  =================================
val peyvCourseHeader  = 80.dp
val peyvMinTouch      = 48.dp       // minimum touch target
val peyvTopBarHeight  = 64.dp       // top app bar height
val peyvButtonHeight  = 52.dp       // primary button height
val peyvFieldHeight   = 56.dp       // text fields / sheet inputs
val peyvListRowHeight = 72.dp       // list row height
val peyvIconTileSize  = 44.dp       // leading-icon square shared by rows
val peyvAvatarSize    = 52.dp       // avatar frame
val peyvEmptyIconSize = 72.dp       // empty-state glyph frame
/**
 * This is the sum of the margin, the icon tile and the gap: 24 + 44 + 16 = 84.dp. Changing any of
 * the three shifts the text indent of every leading-tile row.
 */
val peyvRowTextIndent = peyvScreenMargin + peyvIconTileSize + space16 // text-left of any leading-tile row
val peyvRingStroke    = 5.dp        // progress ring stroke
val peyvBarHeight     = 6.dp        // linear progress bar height

// ==========================  TYPE  =================================================
val vazirmatn = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
    Font(R.font.vazirmatn_semibold, FontWeight.SemiBold),
    Font(R.font.vazirmatn_bold, FontWeight.Bold),
)

// Rule: NEVER lineHeight = 1.sp (lines overlap → disappearing Persian diacritics).

// =============  Resolved palette accessors (composable-scope — read lazily)  =====
// Every color read keys off the live [localPeyvColors] scheme, so switching the
// provided scheme repaints the whole UI without touching a call site.

val peyvIsDark: Boolean @Composable get() = localPeyvColors.current.isDark
/**
 * These getters read a static composition local, so they work only inside composition. Providing a
 * new scheme invalidates everything below the provider, not just the readers.
 */
val peyvPurple: Color @Composable get() = localPeyvColors.current.purple
val peyvBlue: Color @Composable get() = localPeyvColors.current.blue
val peyvPurpleDeep: Color @Composable get() = localPeyvColors.current.purpleDeep
val peyvCream: Color @Composable get() = localPeyvColors.current.cream
val peyvSuccess: Color @Composable get() = localPeyvColors.current.success
val peyvWarning: Color @Composable get() = localPeyvColors.current.warning
val peyvDanger: Color @Composable get() = localPeyvColors.current.danger

// Soft (≈10–18%) accent washes used as status-chip / tinted-card fills. Derived live
// from the accent so a tint always matches the active palette in light AND dark.
val peyvSuccessSoft: Color @Composable get() = peyvSuccess.copy(alpha = 0.10f)
val peyvWarningSoft: Color @Composable get() = peyvWarning.copy(alpha = 0.10f)
val peyvDangerSoft: Color @Composable get() = peyvDanger.copy(alpha = 0.10f)
/**
 * Dark mode uses a stronger wash (0.18 against 0.08), so the tint stays visible over dark
 * surfaces.
 */
val peyvPurpleSoft: Color @Composable get() = peyvPurple.copy(alpha = if (peyvIsDark) 0.18f else 0.08f)
val peyvBlueSoft: Color @Composable get() = peyvBlue.copy(alpha = 0.18f)

/** Rate → status color by threshold: success ≥80, warning ≥60, danger below. */
@Composable
fun peyvRateColor(rate: Int): Color = when {
    // Checked in descending order, so 80 gives success, 79 gives warning and 59 gives danger.
    // Rates outside 0–100 are not clamped: 150 still gives success and -5 gives danger.
    rate >= 80 -> peyvSuccess
    rate >= 60 -> peyvWarning
    else -> peyvDanger
}

/** Soft (≈10%) tinted wash of [peyvRateColor] for status-chip / tinted-card fills. */
@Composable
fun peyvRateSoftColor(rate: Int): Color = peyvRateColor(rate).copy(alpha = 0.10f)

// Six equal-weight course colors, assigned by a stable string hash so courses
// keep their color when others are added to the list.
val peyvCourseTeal = Color(0xFF0B6E7D)
val peyvCourseIndigo = Color(0xFF2F4A9C)
val peyvCourseClay = Color(0xFF253745)
val peyvCourseRose = Color(0xFFA32347)
val peyvCourseGreen = Color(0xFF36702E)
val peyvCourseViolet = Color(0xFF5C2A8C)

/**
 * The list order defines each index. Reordering, inserting or removing an entry changes the color
 * of existing courses, and the list size is the modulus in peyvCourseIndex.
 */
val peyvCoursePalette = listOf(
    peyvCourseTeal, peyvCourseIndigo, peyvCourseClay, peyvCourseRose,
    peyvCourseGreen, peyvCourseViolet,
)

/** Color for a course [key] — a stable string→palette index, so a course keeps ONE
 *  color and it survives additions to the course list.
 *  Empty keys map to palette[0]; not composable. */
fun peyvCourseColor(key: String): Color =
    peyvCoursePalette[peyvCourseIndex(key)]

/** Stable palette index for a course [key] — single source of the hash used by
 *  [peyvCourseColor]. */
fun peyvCourseIndex(key: String): Int {
    // An empty key short-circuits to index 0 without hashing.
    if (key.isEmpty()) return 0
    // Avalanche + clear the sign bit: raw `% size` on a NEGATIVE String.hashCode()
    // would return a negative index.
    var h = key.hashCode()
    // Mixing the high bits into the low ones lets keys whose hash codes differ only slightly
    // spread across the palette instead of clustering. Int multiplication wraps on overflow, which
    // this step relies on.
    h = h xor (h ushr 16); h *= 0x7feb352d
    // The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long. toInt() keeps its
    // low 32 bits as a negative Int multiplier.
    h = h xor (h ushr 15); h *= 0x846ca68b.toInt()
    h = h xor (h ushr 16)
    // Shifting right by one clears the sign bit, so the value is never negative and the index
    // always falls in 0 until the palette size. For example, a mixed -7 gives 2147483644, and
    // 2147483644 % 6 = 4.
    return (h ushr 1) % peyvCoursePalette.size
}

// ===========================  TEXT COLOR ROLES  ====================================
val peyvInk: Color @Composable get() = localPeyvColors.current.ink                 // primary ink
val peyvInkMuted: Color @Composable get() = localPeyvColors.current.inkMuted       // secondary text
val peyvInkFaint: Color @Composable get() = localPeyvColors.current.inkFaint        // hints / microcopy
val peyvInkGhost: Color @Composable get() = localPeyvColors.current.inkGhost
val peyvBorder: Color @Composable get() = localPeyvColors.current.border         // hairlines
val peyvBackground: Color @Composable get() = localPeyvColors.current.background
val peyvSurface: Color @Composable get() = localPeyvColors.current.surface
val peyvSurfaceMuted: Color @Composable get() = localPeyvColors.current.surfaceMuted // inset boxes
val peyvTrack: Color @Composable get() = localPeyvColors.current.track           // progress-bar / pager-dot rail
val peyvSkeletonFill: Color @Composable get() = localPeyvColors.current.skeletonFill // skeleton placeholder fill

// Dim level → ink role of the active scheme: <.20 border · .20 faint · .34 muted · .62 ink.
@Composable
fun peyvDim(alpha: Float): Color = when {
    // Thresholds are checked from highest to lowest, so each alpha lands in the first band it
    // reaches. For example, 0.5 gives muted and 0.2 gives faint. Anything below 0.20, including
    // negative values, gives border.
    alpha >= 0.62f -> peyvInk       // ink-primary levels
    alpha >= 0.34f -> peyvInkMuted  // ink-muted
    alpha >= 0.20f -> peyvInkFaint
    else -> peyvBorder          // hairline
}

// ===========================  TEXT STYLE FACTORY  ==================================
@Composable
private fun peyvText(
    size: Int,
    lineHeight: Int,
    weight: FontWeight = FontWeight.Normal,
    color: Color = peyvInk,
    letterSpacing: Float = 0f,
) = TextStyle(
    color = color,
    fontSize = size.sp,
    fontWeight = weight,
    fontFamily = vazirmatn,
    letterSpacing = letterSpacing.sp,
    lineHeight = lineHeight.sp,
)

// ============================  TYPE RAMP  ==========================================
val peyvTitleStyle @Composable get() = peyvText(24, 36, FontWeight.Bold)
val peyvCardTitleStyle @Composable get() = peyvText(17, 28, FontWeight.SemiBold)     // card/college titles
/**
 * The letterSpacing value is in sp, so the tracking scales with the user's font size.
 */
val peyvSectionStyle @Composable get() = peyvText(13, 20, FontWeight.SemiBold, peyvInkMuted, 0.6f) // section header
val peyvBodyStyle @Composable get() = peyvText(15, 26)
val peyvBodyStrongStyle @Composable get() = peyvText(15, 26, FontWeight.Medium)
val peyvBodyMutedStyle @Composable get() = peyvText(15, 26, color = peyvInkMuted)
val peyvCaptionStyle @Composable get() = peyvText(12, 20, color = peyvInkMuted)        // metadata
val peyvChipStyle @Composable get() = peyvText(12, 18, FontWeight.Medium)           // labels, chips
val peyvMicroStyle @Composable get() = peyvText(11, 16, color = peyvInkMuted)
val peyvFigureStyle @Composable get() = peyvText(28, 36, FontWeight.Bold, peyvPurple) // numeric figures
/**
 * This style keeps the default peyvInk, so callers are expected to copy it with their own color.
 */
val peyvStatStyle @Composable get() = peyvText(15, 22, FontWeight.Bold)             // stat values (caller sets color)

// LTR-content variants (numbers, Latin, scores, example sentences) —
// end-aligned, always LTR direction.
val peyvLtrFieldStyle @Composable get() = peyvBodyStyle.copy(textAlign = TextAlign.End, textDirection = TextDirection.Ltr)

// Standard Persian (RTL) body-input style — natural start anchor.
val peyvFieldStyle @Composable get() = peyvBodyStyle.copy(textAlign = TextAlign.Start)

// =========================  BUTTON TYPE RAMP  =====================================
// Button label weight ladder:
val peyvButtonStyle          @Composable get() = peyvText(15, 22, FontWeight.SemiBold) // dominant CTA (filled / secondary)
val peyvButtonSecondaryStyle @Composable get() = peyvText(15, 22, FontWeight.Medium)   // outline / dashed tiles
val peyvButtonTertiaryStyle  @Composable get() = peyvText(14, 20, FontWeight.Medium)   // text buttons / dismiss rows

// =========================  NAVY POLICY  ==========================================
const val peyvUseNavy = true

// ============================  CANVAS  ==============================================
/** Screen background gradient stops. Dark: background → surface → background.
 *  Light: cream fading into two fixed cool tints. */
val peyvScreenGradient: List<Color>
    /**
     * Both branches return three stops, so callers see the same gradient shape in either mode.
     */
    @Composable get() = if (peyvIsDark) {
        listOf(localPeyvColors.current.background, localPeyvColors.current.surface, localPeyvColors.current.background)
    } else {
        // Only the first stop follows the active scheme. The two fixed tints stay the same
        // whichever light palette is provided.
        listOf(localPeyvColors.current.cream, Color(0xFFF4F6F7), Color(0xFFDDE2E4))
    }

/** Heading color: the primary ink in dark themes, the palette's purple in light ones. */
val peyvHeading: Color @Composable get() = if (peyvIsDark) peyvInk else peyvPurple

// =====================  SURFACE TOKENS  ============================================
/** On-accent fill (CTA labels / badge text) — always pure white. */
val peyvOnAccent @Composable get() = Color.White
