/*
 * Draws a tappable row with a gradient fill and a black outline. Its shape, inner padding and
 * colours come from the caller, and an optional leading icon can come before the label.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import unnamed.AppTypography

/**
 * A store button filled with a horizontal gradient; a cart icon leads the text unless showIcon is
 * false. A disabled button ignores taps.
 */
@Composable
fun GradientPillButton(
    text: String,
    gradientColors: List<Color>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    padding: PaddingValues = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
    shape: Shape = RoundedCornerShape(50.dp),
    showIcon: Boolean = true,
    enabled: Boolean = true,
) {
    Row(
        modifier = modifier
            .background(Brush.horizontalGradient(gradientColors), shape)
            .border(1.25.dp, Color.Black, shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(padding),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showIcon) {
            Icon(Icons.Filled.ShoppingCart, contentDescription = null, tint = Color.Black, modifier = Modifier.size(18.dp))
        }
        Text(text = text, color = Color.Black, style = AppTypography.h1)
    }
}
