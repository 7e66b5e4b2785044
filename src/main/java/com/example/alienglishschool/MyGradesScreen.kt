/*
 * Shows one student's grades grouped by enrolled class, with an overall average above the class
 * cards. MyGradesScreen first works out whose grades to show: the given child id, or else the
 * signed-in user's student id. A LaunchedEffect then loads that student's enrollments, all classes
 * and the student's grades, and joins them into ClassGrades values held in Compose state. The
 * screen shows either a loading, not-linked, not-enrolled or no-grades message, or the list.
 * ClassGradesItem draws each class card, and both use formatScore for numbers, which are laid out
 * left to right so digits and " / " keep their order in right-to-left layouts.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider

/** Formats a score: whole numbers without a decimal ("18"), others to one decimal place. */
private fun formatScore(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else String.format("%.1f", value)

/**
 * "My grades". Grades are per class, so we show one card per enrolled class
 * with that class's grades, and an overall average across all of them.
 *
 * For a parent, pass the child's student id as [childId] ("" = the signed-in user's).
 */
@Composable
fun MyGradesScreen(onBack: () -> Unit = {}, childId: String = "") {
    // The joined result, one ClassGrades per enrolled class. It stays empty until the load
    // finishes or when the student can't be resolved.
    var cards by remember { mutableStateOf<List<ClassGrades>>(emptyList()) }
    // Starts true but is only read after loading turns false, because the loading branch is
    // checked first. So its initial value never shows.
    var linked by remember { mutableStateOf(true) }
    var loading by remember { mutableStateOf(true) }

    // Keyed on childId, so opening the screen for a different child reruns the whole load.
    LaunchedEffect(childId) {
        val user = UserRepository.loadCurrentUser()
        // A blank or whitespace-only childId means "the signed-in user". A null user or a null
        // studentId becomes "", which the next check treats as not linked.
        val studentId = childId.ifBlank { user?.studentId.orEmpty() }
        if (studentId.isEmpty()) {
            linked = false
            loading = false
            return@LaunchedEffect
        }
        // The three repository calls run one after another inside the effect's coroutine. Cards
        // appear only after all three have returned.
        val enrollments = EnrollmentRepository.getByStudent(studentId)
        val classes = ClassRepository.getAll()
        val grades = GradeRepository.getByStudent(studentId)
        // Enrollments whose classId matches no loaded class are dropped by mapNotNull. Each class
        // keeps only the grades whose classId equals its id. Example: enrollments for classes "b"
        // and "a" give cards in order a, b.
        cards = enrollments.mapNotNull { e -> classes.firstOrNull { it.id == e.classId } }
            .map { cls -> ClassGrades(cls, grades.filter { it.classId == cls.id }) }
            .sortedBy { it.schoolClass.id }
        // Set together with loading so the when below moves straight from the spinner to a result
        // branch.
        linked = true
        loading = false
    }

    // Only grades of enrolled, found classes count. A grade for a class the student isn't enrolled
    // in never reaches this list.
    val all = cards.flatMap { it.grades }
    // This is the mean of all scores pooled, not the mean of class averages. Example: class A has
    // 10 and 20 and class B has 16, giving (10+20+16)/3 ≈ 15.33 rather than (15+16)/2 = 15.5. Raw
    // scores are used, ignoring maxScore. The value is null when there are no grades.
    val overall: Double? = if (all.isEmpty()) null else all.sumOf { it.score } / all.size

    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(peyvScreenGradient))
    ) {
        // A decorative glow, pushed partly past the top-right corner by the offset so only part of
        // the circle shows.
        Box(
            Modifier.align(Alignment.TopEnd).offset(x = 110.dp, y = (-80).dp).size(300.dp)
                .background(Brush.radialGradient(listOf(peyvBlue.copy(alpha = 0.35f), Color.Transparent)), CircleShape)
        )

        // systemBarsPadding and imePadding keep the header and list clear of the status bar,
        // navigation bar and keyboard.
        Column(
            modifier = Modifier.fillMaxSize().systemBarsPadding().imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts.
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = peyvInk)
                }
                Text(
                    text = stringResource(R.string.menu_my_grades),
                    color = peyvHeading,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }

            when {
                // Branch order decides which message wins. A student with classes but no grades at
                // all sees no_grades rather than cards full of dashes, and the list appears only
                // when at least one grade exists.
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = peyvPurple)
                }
                !linked -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(R.string.no_student_profile),
                        color = peyvDim(0.5f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 40.dp)
                    )
                }
                cards.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(R.string.not_enrolled),
                        color = peyvDim(0.5f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 40.dp)
                    )
                }
                all.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(R.string.no_grades),
                        color = peyvDim(0.5f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 40.dp)
                    )
                }
                else -> {
                    // The banner and the class cards share one lazy list, so they scroll together.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 40.dp)
                    ) {
                        // Overall average banner
                        item {
                            Card(
                                modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp)
                                    .shadow(6.dp, RoundedCornerShape(peyvCardRadius)),
                                shape = RoundedCornerShape(peyvCardRadius),
                                colors = CardDefaults.cardColors(containerColor = peyvSurface)
                            ) {
                                Column(
                                    Modifier.fillMaxWidth().padding(18.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(stringResource(R.string.overall_average), color = peyvDim(0.5f), fontSize = 11.sp)
                                    Spacer(Modifier.height(2.dp))
                                    // Forcing left-to-right keeps a decimal score rendered in
                                    // reading order under a right-to-left layout.
                                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                        // formatScore uses String.format with the default locale,
                                        // so the one decimal can appear with a comma separator in
                                        // some locales.
                                        Text(
                                            text = overall?.let { formatScore(it) } ?: "-",
                                            color = peyvHeading,
                                            fontSize = 28.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }

                        // Adds a small gap after the banner, on top of its own 14.dp bottom
                        // padding.
                        item {
                            Spacer(Modifier.height(4.dp))
                        }

                        // Class ids as keys keep each card's identity stable when the list is
                        // rebuilt after a reload.
                        items(cards, key = { it.schoolClass.id }) { cg ->
                            ClassGradesItem(cg)
                        }
                    }
                }
            }
        }
    }
}

// One class: its name and average, then each grade with its type.
@Composable
private fun ClassGradesItem(cg: ClassGrades) {
    // Each card pads below itself, so cards are spaced even though the LazyColumn sets no item
    // spacing.
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).shadow(4.dp, RoundedCornerShape(peyvCardRadius)),
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface)
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name takes all the spare width through weight(1f), pushing the average to
                // the row's end.
                Text(cg.schoolClass.name, color = peyvHeading, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // The average comes from ClassGrades, and a null value shows "-".
                    Text(cg.average?.let { formatScore(it) } ?: "-", color = peyvPurple, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
            // Grades appear in the order the repository returned them, with no sorting.
            cg.grades.forEach { g ->
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The type label takes the spare width, so the score sits at the end of the
                    // row.
                    Text(gradeTypeLabel(g.type), color = peyvDim(0.6f), fontSize = 13.sp, modifier = Modifier.weight(1f))
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        // A maxScore of zero or less shows the score alone. Example: 17.5 with max
                        // 20 shows "17.5 / 20", but with max 0 only "17.5". A whole score such as
                        // 18.0 shows as "18".
                        Text(formatScore(g.score) + if (g.maxScore > 0) " / " + formatScore(g.maxScore) else "", color = peyvHeading, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
