package com.example.alienglishschool

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class CertificatesScreenStudentContent(
    private val items: List<Student>,
    private val cardFor: MutableState<Student?>,
    private val levels: MutableState<List<Certificate>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val s = items[i]
        PeyvCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = peyvCardGap),
            onClick = remember(s) { { cardFor.value = s } },
        ) {
            CertificatesScreenStudentLevels(s, levels)
        }
    }
}
