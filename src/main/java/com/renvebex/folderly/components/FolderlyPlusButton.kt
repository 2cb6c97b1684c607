/*
 * Draws a full-width upgrade banner: a white-to-yellow gradient card with a title, a subtitle
 * chosen by isEnabled, and the Plus badge at the end. Taps go through debounceClickable to
 * onClick. The banner keeps no state of its own.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.debounceClickable
import com.renvebex.folderly.premium.components.Plus
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

// The Folderly Plus banner of the settings; isEnabled tells whether the lifetime bundle is owned.
@Composable
fun FolderlyPlusButton(isEnabled: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.horizontalGradient(listOf(Color.White, Colors.yellow)), RoundedCornerShape(10.dp))
            .border(1.25.dp, Color.Black, RoundedCornerShape(10.dp))
            .debounceClickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take all the width the Plus badge leaves, which pins the
        // badge to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = "Folderly", style = AppTypography.h1)
            Text(
                text = if (isEnabled) "All features unlocked" else "Unlock every feature",
                style = AppTypography.b1,
                color = Colors.textGray
            )
        }
        Plus()
    }
}
