/*
 * Two rounded-corner shapes shared across the app, with 10 dp and 6 dp corners.
 */
package com.renvebex.folderly.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

object Shapes {
    val RoundCornerShape: Shape = RoundedCornerShape(10.dp)
    val RoundCornerShape3: Shape = RoundedCornerShape(6.dp)
}
