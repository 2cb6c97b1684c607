/*
 * Draws a row of pill-shaped tabs from a list of labels and reports taps by index. The caller owns
 * the selected index and must pass the new value back in for the highlight to move.
 */
package com.renvebex.folderly.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renvebex.folderly.ui.theme.Colors
import unnamed.AppTypography

/**
 * A row of equal-width tabs; the selected one is filled with the active colour.
 */
@Composable
fun DynamicTabSelector(tabs: List<String>, selectedTabIndex: Int, onTabSelected: (Int) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Each tab gets weight 1f, so all tabs share the width equally: three tabs in a 320 dp row
        // each get (320 − 2 × 5) / 3 ≈ 103 dp. A selectedTabIndex outside the list highlights no
        // tab.
        tabs.forEachIndexed { index, tab ->
            val selected = index == selectedTabIndex
            Text(
                text = tab,
                style = AppTypography.h1,
                textAlign = TextAlign.Center,
                maxLines = 1,
                modifier = Modifier
                    .weight(1f)
                    .background(if (selected) Colors.activeButton else Color.Transparent, RoundedCornerShape(50.dp))
                    .border(1.25.dp, if (selected) Color.Black else Colors.textGray, RoundedCornerShape(50.dp))
                    .clickable { onTabSelected(index) }
                    .padding(vertical = 5.dp)
            )
        }
    }
}
