/*
 * Renders one lazy-list row as a rounded, shadowed card holding a ReportCard for the report at the
 * given index, with the same tuition passed to every card as the monthly cost. The class is itself
 * a composable taking the item scope and index.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

internal class ReportsItemContent(
    private val items: List<StudentReport>,
    private val tuition: Double
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
                // The index must lie within items, or this lookup throws.
                val report = items[index]
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .shadow(4.dp, RoundedCornerShape(peyvCardRadius)),
                    shape = RoundedCornerShape(peyvCardRadius),
                    colors = CardDefaults.cardColors(containerColor = peyvSurface),
                    content = {
                                ReportCard(report = report, monthlyCost = tuition)
                    })
    }
}
