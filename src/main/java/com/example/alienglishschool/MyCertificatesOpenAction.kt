/*
 * A click action that sets the shared open state to its certificate each time it runs.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

internal class MyCertificatesOpenAction(
    private val c: Certificate,
    private val open: MutableState<Certificate?>,
) : () -> Unit {
    override fun invoke() {
        open.value = c
    }
}
