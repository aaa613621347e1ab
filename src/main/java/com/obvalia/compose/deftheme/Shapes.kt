/*
 * Supplies Material's default shapes, unchanged, for the app theme.
 */
package com.obvalia.compose.deftheme

import androidx.compose.material.Shapes

fun lightShapes(): Shapes = Shapes()
