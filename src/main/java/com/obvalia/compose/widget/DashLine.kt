/*
 * Draws one horizontal dashed line along the top edge of the caller's box, spanning the full
 * width, with dash and gap lengths taken from the parameters.
 */
package com.obvalia.compose.widget

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect

/**
 * * Draw a line with dashed effect
 */
@Composable
fun DashLine(
    modifier: Modifier = Modifier,
    color: Color = Color.Gray,
    strokeWidth: Float = 0f,
    dashLength: Float = 10f,
    gapLength: Float = 10f
) {
    // Intervals alternate drawn and skipped lengths in pixels from phase 0, so the defaults draw
    // 10px, skip 10px and repeat from the left edge.
    val pathEffect = PathEffect.dashPathEffect(
        floatArrayOf(dashLength, gapLength),
        0f
    )
    var boxModifier = modifier
    val boxAlignment: Alignment = Alignment.TopStart
    Box(modifier = boxModifier, contentAlignment = boxAlignment) {
        // The canvas has no set height, so the line is drawn at y 0, and the default strokeWidth
        // of 0 gives a hairline.
        Canvas(modifier = Modifier.fillMaxWidth(), onDraw = {
            drawLine(
                color = color,
                start = Offset(x = 0f, y = 0f),
                end = Offset(x = size.width, y = 0f),
                strokeWidth = strokeWidth,
                pathEffect = pathEffect
            )
        })
    }
}
