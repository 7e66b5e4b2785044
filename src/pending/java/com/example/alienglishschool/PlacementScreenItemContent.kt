/*
 * Draws one entry of a lazy list of placement rows as a PlacementCard. The card's callbacks pass
 * the row and the held MutableState objects to togglePlacementRowInSet and applyPlacementRole,
 * which make the state changes that this class never makes itself.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PlacementScreenItemContent(
    private val items: List<PlacementRow>,
    private val roleDelegate: MutableState<String>,
    private val schedulingDelegate: MutableState<*>,
    private val markingDelegate: MutableState<*>,
    private val scoringDelegate: MutableState<*>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items makes this list lookup throw.
        val item = items[index]
        // Reading value during composition makes a role change recompose this card.
        val role = roleDelegate.value
        PlacementCard(
            item = item,
            role = role,
            onToggleSchedulingGroup = {
                togglePlacementRowInSet(
                    row = item,
                    selectedRowsDelegate = schedulingDelegate
                )
            },
            onRoleChange = {
                applyPlacementRole(
                    row = item,
                    roleDelegate = roleDelegate,
                    markingDelegate = markingDelegate,
                    scoringDelegate = scoringDelegate
                )
            }
        )
    }
}
