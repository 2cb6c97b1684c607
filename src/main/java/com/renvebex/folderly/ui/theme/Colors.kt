/*
 * Fixed colour values for the app, gathered in one object that composables read directly, plus one
 * separate text colour defined outside it.
 */
package com.renvebex.folderly.ui.theme

import androidx.compose.ui.graphics.Color

object Colors {
    // Buttons and states
    val activeButton = Color(0xFFFFD84D)
    val disabledButton = Color(0xFFE6E6E6)
    val successState = Color(0xFF43A047)
    val dangerState = Color(0xFFE53935)
    val error = Color(0xFFD32F2F)
    val progressGreen = Color(0xFF66BB6A)
    val progressRed = Color(0xFFEF5350)

    // Text and surfaces
    val textBlack = Color(0xFF1C1C1C)
    val textGray = Color(0xFF6F6F6F)
    val cardColor = Color(0xFFFFFEF5)
    val blueBox = Color(0xFFE3F1FF)

    // Palette offered for courses and the ID card (the widgets use the same ARGB values)
    val gray = Color(0xFFF0F0F0)
    /**
     * An alias of gray, so both names always give the same colour.
     */
    val courseGray = gray
    val pink = Color(0xFFFFD6E5)
    val blue = Color(0xFFC5E3FF)
    val violet = Color(0xFFDDD1FF)
    val green = Color(0xFFD3EBC5)
    val yellow = Color(0xFFFDFD96)
    val orange = Color(0xFFFFC591)

    // Accents
    val pink1 = Color(0xFFF48FB1)
    val pink2 = Color(0xFFFFF0F5)
    val lightRed = Color(0xFFFF8A80)
    val cinnabar = Color(0xFFE34234)
    val robinEggBlue = Color(0xFF00CCCC)
}

/**
 * Defined at top level rather than in Colors, so it is imported by its own name.
 */
val TextHelper2 = Color(0xFF9E9E9E)
