/*
 * Shows a number as a pill-shaped badge with a black outline and a pink fill, and previews it with
 * the value 1.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.renvebex.folderly.ui.theme.Colors

import unnamed.AppTypography

@Composable
fun MissingCircle(missed: Int) {
    // Border and background come before padding, so the pill encloses the text plus 10.dp of
    // horizontal and 2.dp of vertical space.
    Text(missed.toString(), modifier = Modifier
        .border(1.25.dp, Color.Black, RoundedCornerShape(50.dp))
        .background(color = Colors.pink, shape = RoundedCornerShape(50.dp))
        .padding(horizontal = 10.dp)
        .padding(vertical = 2.dp), style = AppTypography.h1)
}

@Preview
@Composable
private fun MissingCirclePreview() {
  MissingCircle(1)
}
