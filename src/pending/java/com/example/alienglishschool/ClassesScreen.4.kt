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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ClassesScreen(
    classes: List<SchoolClass>,
    teacherMap: Map<String, String>,
    termMap: Map<String, String>,
    slotMap: Map<String, String>,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (SchoolClass) -> Unit,
    onDelete: (SchoolClass) -> Unit,
    onClassClick: (SchoolClass) -> Unit
) {
    // Held with remember, so the query is lost when the screen is recreated.
    var searchQuery by remember { mutableStateOf("") }

    // Recomputed only when the query or the class list changes. Names match ignoring case;
    // capacity matches as a digit substring, so "2" finds both 2 and 25.
    val filtered = remember(searchQuery, classes) {
        // A query of only spaces counts as blank and shows every class.
        if (searchQuery.isBlank()) classes
        else classes.filter { sc ->
            sc.name.contains(searchQuery, ignoreCase = true) ||
                    (sc.capacity.toString().contains(searchQuery))
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(peyvBackground)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The count in the header is the filtered count, not the total.
            PeyvScreenHeader(
                title = "کلاس‌ها",
                subtitle = "مدیریت کلاس‌های باشگاه",
                onBack = onBack,
                actions = {
                    Text("${filtered.size} کلاس", fontSize = 12.sp, color = peyvInkMuted)
                    Spacer(Modifier.width(8.dp))
                }
            )

            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp)) {
                SearchField(query = searchQuery, onQueryChange = { searchQuery = it }, placeholder = "جستجوی کلاس یا ظرفیت...")
            }

            // Weight makes the list fill only the remaining height, so the header and search stay
            // fixed.
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
                modifier = Modifier.weight(1f)
            ) {
                // Shown whenever the filtered list is empty, which includes a search with no
                // matches.
                if (filtered.isEmpty()) { item { PeyvEmptyState(icon = "🎓", title = "هنوز کلاسی ثبت نشده", actionLabel = "＋ ثبت کلاس جدید", onAction = onAdd) } }
                else items(filtered, key = { it.id }) { sc ->
                    val teacherName = teacherMap[sc.teacherId] ?: "بی‌معلم"
                    // An unknown term id gives an empty name, which makes ClassCard hide the term
                    // line.
                    val termName = termMap[sc.termId] ?: ""
                    ClassCard(sc, teacherName, termName, { onClassClick(sc) }, { onEdit(sc) }, { onDelete(sc) })
                }
            }
        }

        // Placed after the Column inside the Box, so it draws above the list.
        FloatingActionButton(
            onClick = onAdd,
            containerColor = peyvPurple,
            contentColor = Color.White,
            shape = RoundedCornerShape(peyvFieldRadius),
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)
        ) { Icon(Icons.Default.Add, contentDescription = "ثبت کلاس", modifier = Modifier.size(28.dp)) }
    }
}

// One class as a card; tapping the card opens it, the buttons edit or delete it.
@Composable
fun ClassCard(
    sc: SchoolClass,
    teacherName: String,
    termName: String,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // Padding comes before shadow and ripple, so the 12dp gap below each card has no shadow and
    // does not open the class.
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).shadow(elevation = 6.dp, shape = RoundedCornerShape(peyvCardRadius)).peyvRipple(onClick = onOpen),
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(sc.name, fontSize = 15.sp)
            Text(teacherName, fontSize = 12.sp, color = peyvInkMuted)
            if (termName.isNotEmpty()) {
                Text(termName, fontSize = 12.sp, color = peyvInkMuted)
            }
            Row {
                IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "ویرایش") }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "حذف") }
            }
        }
    }
}
