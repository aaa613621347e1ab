package com.obvalia.compose.theme

import androidx.compose.material.Typography

/**
 * Supplies the Typography that GlobalTheme applies once an instance is assigned to
 * GlobalTheme.typographyContainer.
 */
interface TypographyContainer {
    val typography: Typography
}
