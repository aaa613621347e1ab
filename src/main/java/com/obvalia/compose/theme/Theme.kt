/*
 * Wraps content in the default MaterialTheme, removes press feedback through LocalIndication, and
 * sets body1 as the default text style.
 */
package com.obvalia.compose.theme

import androidx.compose.foundation.LocalIndication
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun NoIndicationTheme(content: @Composable () -> Unit) {
    MaterialTheme {
        CompositionLocalProvider(LocalIndication provides NoIndication) {
            ProvideTextStyle(MaterialTheme.typography.body1, content)
        }
    }
}
