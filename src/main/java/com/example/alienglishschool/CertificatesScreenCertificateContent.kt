/*
 * Draws the certificate at a list index as a row, and tapping the row puts that certificate into
 * the shared open state.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CertificatesScreenCertificateContent(
    private val items: List<Certificate>,
    private val open: MutableState<Certificate?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val c = items[i]
        // The click lambda is remembered per certificate, so it stays the same across
        // recompositions while the item is unchanged.
        val onOpen = remember(c) { { open.value = c } }
        CertificateRow(c, onOpen)
    }
}
