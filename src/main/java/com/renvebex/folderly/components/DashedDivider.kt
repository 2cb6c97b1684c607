/*
 * Draws a dashed rule on a Canvas whose thickness comes from the height the caller's modifier
 * gives it.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect

// A horizontal dashed line across the middle of the given bounds.
@Composable
fun DashedDivider(modifier: Modifier = Modifier, color: Color) {
    Canvas(modifier = modifier) {
        // Stroke width equals the Canvas height and is at least 1 px, so a modifier with no height
        // gives a 1 px line at the top; dashes and gaps are 10 px each, not dp.
        drawLine(
            color = color,
            start = Offset(0f, size.height / 2),
            end = Offset(size.width, size.height / 2),
            strokeWidth = size.height.coerceAtLeast(1f),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
        )
    }
}
