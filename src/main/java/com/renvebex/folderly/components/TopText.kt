/*
 * Wraps a single Text so each screen picks the heading style and the gap below it per call; the
 * default of 0 dp adds no spacing at all.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Section heading; padding is the space below it.
@Composable
fun TopText(title: String, font: TextStyle, padding: Dp = 0.dp) {
    Text(text = title, style = font, modifier = Modifier.padding(bottom = padding))
}
