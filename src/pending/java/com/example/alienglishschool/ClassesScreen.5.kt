/*
 * Renders the body of a class card from a SchoolClass. A header row shows the name, an optional
 * subtitle and an optional tag, and two icon buttons that pass their clicks straight to the
 * caller's callbacks. Below it come a row of frame and room chips and then an optional line of
 * days. Nothing is stored or changed here; the fields of sc and the two strings only decide which
 * pieces appear.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Body of a class card: the class name with its action buttons, the frame and room chips,
// and the list of days.
@Composable
fun ClassCardBody(
    sc: SchoolClass,
    onFirstClick: () -> Unit,
    onSecondClick: () -> Unit,
    subtitle: String,
    tag: String,
    cardScope: ColumnScope
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width left after the two fixed-size
            // buttons, so the buttons stay at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(sc.name, color = peyvHeading, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                // An empty subtitle or tag skips its Text entirely, so no blank line is reserved.
                if (subtitle.isNotEmpty()) Text(subtitle, color = peyvDim(0.6f), fontSize = 13.sp)
                if (tag.isNotEmpty()) Text(tag, color = peyvBlue, fontSize = 11.sp)
            }
            IconButton(onClick = onFirstClick) {
                Icon(Icons.Default.CalendarToday, null, tint = peyvDim(0.5f), modifier = Modifier.size(20.dp))
            }
            IconButton(onClick = onSecondClick) {
                Icon(Icons.Default.ChatBubble, null, tint = peyvDim(0.5f), modifier = Modifier.size(20.dp))
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The frame chip is always laid out left to right
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Surface(
                    shape = RoundedCornerShape(peyvRadiusSmall),
                    color = peyvDim(0.08f)
                ) {
                    ClassCardFrameContent(sc = sc)
                }
            }
            // This gap is added even when the room chip is left out.
            Spacer(modifier = Modifier.width(8.dp))
            if (sc.room.isNotEmpty()) {
                Surface(
                    shape = RoundedCornerShape(peyvRadiusSmall),
                    color = peyvBlue.copy(alpha = 0.15f)
                ) {
                    ClassCardRoomLabel(sc = sc)
                }
            }
        }
        // The spacer sits inside the check, so an empty list adds no gap. Two codes give two
        // labels joined by peyvComma() and a space; one code gives its label alone.
        if (sc.days.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                sc.days.map { code -> dayLabel(code) }.joinToString(peyvComma() + " "),
                color = peyvDim(0.5f),
                fontSize = 12.sp
            )
        }
    }
}
