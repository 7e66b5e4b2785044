/*
 * Builds the row renderer for the check-in class list. Given an index, it draws a clickable card
 * with the class name on the first line and the schedule summary and teacher on the second. A tap
 * calls CheckInClassCardAction and passes it the coroutine scope, the class and the date. It also
 * passes the four shared state holders for loading, the opened class, its roster and today's
 * attendance. The returned lambda takes LazyItemScope as its receiver and an index into items.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * items[idx] throws for any index outside the list, so the lazy list's item count must come from
 * this same items list. The click handler is remembered per scope and class, so recomposition
 * reuses the same lambda for an unchanged card.
 */
fun CheckInClassItemsContent(
    items: List<SchoolClass>,
    scope: CoroutineScope,
    date: String,
    loading: MutableState<Boolean>,
    openClass: MutableState<SchoolClass?>,
    roster: MutableState<List<Student>>,
    today: MutableState<List<Attendance>>
): @Composable LazyItemScope.(Int) -> Unit = { idx ->

        val cls = items[idx]
        PeyvCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = peyvCardGap),
            onClick = remember(scope, cls) {
                { CheckInClassCardAction(scope, cls, date, loading, openClass, roster, today) }
            }
        ) {
            // The inner 16dp padding keeps the text off the card edge. The card's own bottom
            // padding of peyvCardGap spaces one card from the next.
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                // A long name is cut to one line with an ellipsis, so it cannot make the card
                // taller.
                Text(
                    text = cls.name,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = farhang,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = localPeyvColors.current.ink
                )
                Spacer(Modifier.height(4.dp))
                // Shows the schedule summary and teacher joined by a middle dot, as "<summary> ·
                // <teacher>", also kept to one line.
                Text(
                    text = "${cls.scheduleSummary()} · ${cls.teacher}",
                    style = MaterialTheme.typography.bodySmall,
                    fontFamily = farhang,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = localPeyvColors.current.inkMuted
                )
            }
        }
    }
