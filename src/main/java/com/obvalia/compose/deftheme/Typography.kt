package com.obvalia.compose.deftheme

import androidx.compose.material.Typography

/**
 * This returns the Material default typography with nothing overridden, like lightShapes().
 */
fun lightTypography(): Typography = Typography()
