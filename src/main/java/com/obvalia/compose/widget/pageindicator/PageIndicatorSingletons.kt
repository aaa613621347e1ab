package com.obvalia.compose.widget.pageindicator

import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for [PageIndicator], created once and reused.
 */
internal object PageIndicatorSingletons {
    // Empty composable content.
    internal val `lambda-1`: @Composable () -> Unit = {}
}
