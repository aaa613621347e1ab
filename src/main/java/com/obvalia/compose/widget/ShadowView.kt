/*
 * Draws a card with a shadow that can sit apart from it. The outer Box, sized by modifier, holds a
 * bare shadow layer behind a clipped, filled content layer, and both layers use the same rounded
 * shape.
 */
package com.obvalia.compose.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A rounded card of the given colour over a shadow that is moved by offsetX / offsetY.
 */
@Composable
fun ShadowView(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    elevation: Dp = 4.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    cornerRadius: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // Shadow and card share one shape, so their corners line up whenever both offsets are zero.
    val shape = RoundedCornerShape(cornerRadius)
    Box(modifier) {
        // matchParentSize takes the content layer's size without taking part in measuring the
        // outer box. clip = false lets the moved shadow show past the card's edges.
        Box(
            Modifier
                .matchParentSize()
                .offset(offsetX, offsetY)
                .shadow(elevation, shape, clip = false)
        )
        // Declared after the shadow, so it is drawn on top of it. Its size decides the outer box's
        // size.
        Box(Modifier.clip(shape).background(color), content = content)
    }
}
