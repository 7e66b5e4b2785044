package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─────────────────────────────────────────────
// 📚 صفحه کلاس‌های من (منوی معلم ← کلاس‌های من)
// فهرست کلاس‌های این معلم با تعداد دانش‌آموز — لمس باز می‌شود
// ─────────────────────────────────────────────
@Composable
fun MyClassesScreen(
    onBack: () -> Unit = {},
    onOpenClass: (classId: String) -> Unit = {}
) {
    var classes by remember { mutableStateOf<List<SchoolClass>>(emptyList()) }
    var counts  by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    var loading by remember { mutableStateOf(true) }

    // The Unit key runs the load once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        val me = UserRepository.loadCurrentUser()
        // A missing user or teacher id becomes an empty string, so no class query runs and the
        // empty-state message shows.
        val teacherId = me?.teacherId.orEmpty()
        classes = if (teacherId.isEmpty()) emptyList()
                  else ClassRepository.getByTeacher(teacherId)
        // This makes one count call per class, one after another, and the spinner stays up until
        // every call returns.
        counts = classes.associate { c ->
            c.id to EnrollmentRepository.countInClass(c.id)
        }
        // This is set only after counts are filled, so the list never shows with zero counts while
        // they are still loading.
        loading = false
    }

    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(peyvScreenGradient))) {
        // نور تزئینی
        Box(modifier = Modifier
            .align(Alignment.TopEnd)
            .offset(x = 110.dp, y = (-80).dp)
            .size(300.dp)
            .background(Brush.radialGradient(listOf(
                peyvBlue.copy(alpha = 0.35f), Color.Transparent)),
                shape = androidx.compose.foundation.shape.CircleShape))

        // This padding keeps the header clear of the system bars and the keyboard.
        Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, stringResource(R.string.back), tint = peyvHeading) }
                Text(stringResource(R.string.menu_my_classes),
                    color = peyvHeading, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp))
            }

            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = peyvPurple) }
            } else if (classes.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.no_classes), color = peyvDim(0.5f), textAlign = TextAlign.Center)
                }
            } else {
                PeyvLazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 40.dp)) {
                    // Keying by id keeps each row's state with its class, so class ids must be
                    // unique in the list.
                    items(classes, key = { it.id }) { c ->
                        Box(Modifier.pressScale().fillMaxWidth().padding(top = 12.dp).peyvCard(onClick = { onOpenClass(c.id) }, corner = 20.dp).padding(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.size(50.dp).clip(peyvSquircle(14.dp))
                                    .background(Brush.linearGradient(listOf(peyvPurple, peyvBlue))),
                                    contentAlignment = Alignment.Center) {
                                    // A blank symbol falls back to the book emoji so the badge is
                                    // never empty.
                                    Text(c.symbol.ifBlank { "📚" }, fontSize = 24.sp)
                                }
                                Spacer(Modifier.width(12.dp))
                                // The weight gives the name column the leftover width, which keeps
                                // the count pinned to the row's end.
                                Column(Modifier.weight(1f)) {
                                    Text(c.name, color = peyvHeading, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                                    Text(c.languageName, color = peyvDim(0.6f), fontSize = 12.sp)
                                }
                                // A class with no entry in counts shows 0 instead of blank.
                                Text("👤 ${counts[c.id] ?: 0}", color = peyvBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}
