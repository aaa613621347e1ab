package com.ramcosta.composedestinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.DependenciesContainerBuilder

// Empty dependencies builder for DestinationsNavHost: registers nothing.
internal val DestinationsNavHostLambda: @Composable DependenciesContainerBuilder<*>.() -> Unit = {}
