/*
 * Draws a fixed "PLUS" badge on a yellow fill with 5dp rounded corners and a black outline.
 */
package com.renvebex.folderly.premium.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renvebex.folderly.ui.theme.Colors

import unnamed.AppTypography

@Composable fun Plus(modifier: Modifier =  Modifier) {
    // There is no minimum height and only horizontal padding, so the badge's height follows the
    // text line alone.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .background(Colors.yellow)
            .border(
                1.25.dp, Color.Black, RoundedCornerShape(5.dp)
            )

            .padding(horizontal = 5.dp)

    ) {
        // Uses the h1 style unchanged, so the label size follows h1's font size.
        Text("PLUS", style = AppTypography.h1)
    }
}
