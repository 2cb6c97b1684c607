/*
 * Spacing constants and one shared rounded shape with 10 dp corners; padding and spaceHeight are
 * both 16 dp.
 */
package com.renvebex.folderly.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Spaces {
    val padding: Dp = 16.dp
    val small: Dp = 8.dp
    val spaceHeight: Dp = 16.dp
    val shape: Shape = RoundedCornerShape(10.dp)
}
