/*
 * Draws outlined text by stacking two identical Text layouts in a Box. The first draws only a
 * stroke along the glyph edges in the outline color. The second fills the glyphs in the text color
 * on top of it. Both share alignment, line limit and ellipsis so that their layouts match and the
 * outline stays aligned with the fill.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun OutlinedText(
    text: String,
    style: TextStyle,
    outlineColor: Color = Color.Black,
    textColor: Color,
    strokeWidth: Dp = 1.5.dp,
    maxLines: Int = 100
) {
    // Stroke width is given in pixels, so the Dp is converted with the current density; 1.5.dp at
    // density 2.0 gives 3px.
    val strokeWidthPx = with(LocalDensity.current) { strokeWidth.toPx() }

    Box {
        // Outline drawn as a stroke
        Text(
            text = text,
            style = style.copy(
                drawStyle = Stroke(
                    width = strokeWidthPx,
                    join = StrokeJoin.Round
                )
            ),
            textAlign = TextAlign.Center,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            color = outlineColor
        )
        // Text with fill color
        Text(
            text = text,
            style = style,
            textAlign = TextAlign.Center,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            color = textColor
        )
    }
}
