/*
 * Adapts an index callback into a coroutine that runs unlinkChildAndReload for the captured parent
 * and its shared loading, parents and students states.
 */
package com.example.alienglishschool

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UnlinkChildClick(
    private val scope: CoroutineScope,
    private val parent: Parent,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val parents: androidx.compose.runtime.MutableState<List<Parent>>,
    private val students: androidx.compose.runtime.MutableState<List<Student>>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Each invocation starts its own coroutine in scope and returns at once, so the unlink and
        // reload finish later.
        scope.launch {
            unlinkChildAndReload(parent, index, loading, parents, students)
        }
    }
}
