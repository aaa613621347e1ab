/*
 * Wraps composable content in MaterialTheme using this package's light colors, shapes and
 * typography.
 */
package com.obvalia.compose.deftheme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun RendaVelTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = lightColors(),
        shapes = lightShapes(),
        typography = lightTypography(),
        content = content
    )
}
