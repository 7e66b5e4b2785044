/*
 * Renders one teacher's pay card in a lazy list, taking the teacher by index, earnings from shared
 * map state, and a click action built over the open flag and payouts state.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

internal class TeacherPayItem(
    private val items: List<Teacher>,
    private val coroutineScope: CoroutineScope,
    private val earningsState: MutableState<Map<Int, TeacherEarnings>>,
    private val openState: MutableState<Boolean>,
    private val payoutsState: MutableState<List<TeacherPayout>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val teacher = items[index]
        // Teachers missing from the earnings map show a default TeacherEarnings instead.
        val earnings = earningsState.value[teacher.id] ?: TeacherEarnings()
        PeyvCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = peyvCardGap),
            onClick = remember(coroutineScope, teacher) {
                PayClickAction(coroutineScope, teacher, openState, payoutsState)
            },
        ) {
            TeacherPayCardContent(teacher, earnings)
        }
    }
}
