/*
 * Draws a 40 dp square badge with the file extension in uppercase, centred on a fill colour the
 * caller chooses.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import unnamed.AppTypography

// A file badge: the extension on a square in the given ARGB colour.
@Composable
fun fileIcon(extension: String, color: Long) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .background(Color(color), RoundedCornerShape(5.dp))
            .border(1.25.dp, Color.Black, RoundedCornerShape(5.dp)),
        contentAlignment = Alignment.Center
    ) {
        // A long extension stays on one line and is cut off at the badge edge instead of being
        // ellipsized.
        Text(
            text = extension.uppercase(),
            style = AppTypography.b3,
            maxLines = 1,
            overflow = TextOverflow.Clip
        )
    }
}
