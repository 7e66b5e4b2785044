/*
 * Draws the certificate at a list index as a row. Its tap action is remembered per certificate and
 * writes that certificate into the shared open state.
 */
package com.example.alienglishschool

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class MyCertificatesContent(
    private val items: List<Certificate>,
    private val open: MutableState<Certificate?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val c = items[i]
        val onOpen = remember(c) { MyCertificatesOpenAction(c, open) }
        CertificateRow(c, onOpen)
    }
}
