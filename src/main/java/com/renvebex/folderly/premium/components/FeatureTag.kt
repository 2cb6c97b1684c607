/*
 * Draws a text label as a white tag with 10dp rounded corners and a black outline, with its font
 * size chosen by the caller.
 */
package com.renvebex.folderly.premium.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import unnamed.AppTypography

@Composable
fun FeatureTag(
    text: String,
    modifier: Modifier = Modifier,
    fontSize:  TextUnit = 14.sp
) {
    // Clipping comes before the background so the white fill stays inside the rounded corners, and
    // because heightIn comes before padding, the 24dp minimum height includes the 5dp vertical
    // padding on each side.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .heightIn(min = 24.dp)
            .border(
                1.25.dp, Color.Black, RoundedCornerShape(10.dp)
            )
            .padding(
                horizontal = 10.dp,
                vertical = 5.dp
            )
    ) {
        // Copies the h1 style and replaces only its font size with fontSize, which is 14.sp by
        // default.
        Text(text, Modifier,     style = AppTypography.h1.copy(
            fontSize = fontSize
        ) )
    }
}
