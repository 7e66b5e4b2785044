/*
 * Renders a labelled picker as a grid of selectable chips. The caller owns the selection: it
 * passes selectedId in and receives the chosen id through onSelect, so a highlight moves only when
 * the caller recomposes with a new selectedId.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PickerRow(label: String, options: List<Pair<String, String>>, selectedId: String, onSelect: (String) -> Unit) {
    Column {
        Text(label, color = peyvDim(0.7f), fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        // With no options, a placeholder string replaces the chips and onSelect can never fire.
        if (options.isEmpty()) {
            Text(stringResource(R.string.select), color = peyvDim(0.35f), fontSize = 12.sp)
        } else {
            // Options laid out as chips, two per row.
            Column {
                // chunked(2) leaves a one-item last row for an odd count; five options give rows
                // of 2, 2 and 1.
                options.chunked(2).forEach { rowItems ->
                    Row {
                        rowItems.forEach { (id, name) ->
                            val selected = selectedId == id
                            Surface(
                                modifier = Modifier.padding(end = 6.dp, bottom = 6.dp).peyvRipple { onSelect(id) },
                                shape = RoundedCornerShape(peyvChipRadius),
                                color = if (selected) peyvPurple else peyvDim(0.07f),
                            ) {
                                // Background and text colours swap together.
                                Text(name, modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp), color = if (selected) peyvOnAccent else peyvPurple, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
