package com.dortedex.smartisland.birth

import androidx.compose.ui.graphics.Color

/**
 * A small palette for the age card.
 */
internal class AgePalette(
    val accent: Color,
    val accent2: Color,
    val text: Color,         // primary body text
    val dim: Color,
    val card: Color,         // card surface
    val cardBorder: Color,   // card border
    val bgTop: Color,        // app background, top
    val bgBottom: Color,     // app background, bottom
)
