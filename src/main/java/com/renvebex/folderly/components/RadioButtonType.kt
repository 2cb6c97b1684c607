/*
 * Draws a tappable option row of fixed height, with a radio indicator built from shapes and a
 * label. The caller tracks which option of a group is selected.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

// A 44 dp option box with a radio dot; the selected one is filled with the active colour.
@Composable
fun RadioButtonType(modifier: Modifier = Modifier, text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = modifier
            .height(44.dp)
            .background(if (selected) Colors.activeButton else Color.Transparent, RoundedCornerShape(5.dp))
            .border(1.25.dp, Color.Black, RoundedCornerShape(5.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(16.dp)
                .border(1.25.dp, Color.Black, CircleShape)
                .padding(4.dp)
                .background(if (selected) Color.Black else Color.Transparent, CircleShape)
        )
        Text(text = text, style = AppTypography.h1)
    }
}
