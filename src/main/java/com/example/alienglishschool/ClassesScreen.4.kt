/*
 * Renders one school class as a tappable card showing its name, a teacher label and an optional
 * term label, with edit and delete icon buttons underneath. The card keeps no state of its own.
 * Every action goes back through the three callbacks, so the caller decides what opening, editing
 * or deleting does.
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
    // Modifier order matters here. fillMaxWidth and the bottom padding come before shadow and
    // peyvRipple, so the 12 dp gap under each card stays outside both the shadow and the tap area.
    // The shadow uses the same rounded shape as the card, so its outline matches the card's
    // corners.
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).shadow(elevation = 6.dp, shape = RoundedCornerShape(peyvCardRadius)).peyvRipple(onClick = onOpen),
        shape = RoundedCornerShape(peyvCardRadius),
        colors = CardDefaults.cardColors(containerColor = peyvSurface)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(sc.name, fontSize = 15.sp)
            Text(teacherName, fontSize = 12.sp, color = peyvInkMuted)
            // An empty termName means there is no term to show, so the line is skipped instead of
            // leaving a blank 12 sp row. ClassesScreen passes an empty string when its term lookup
            // finds nothing.
            if (termName.isNotEmpty()) {
                Text(termName, fontSize = 12.sp, color = peyvInkMuted)
            }
            Row {
                // Edit and delete each get their own lambda, so each button reports only its own
                // action. The contentDescription strings are what screen readers announce for
                // these icon-only buttons.
                IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "ویرایش") }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "حذف") }
            }
        }
    }
}
