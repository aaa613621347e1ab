/*
 * Holds one composable lambda, run in a lazy list item scope, that draws a full-width spacer whose
 * height and background color are read from app resources.
 */
package com.rendavel.chat.message.message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import com.rendavel.chat.R

/**
 * As a top-level val, the lambda is created once, so each caller gets the same instance.
 */
internal val lambda1: (@Composable LazyItemScope.() -> Unit) = {
    Spacer(
        modifier = Modifier
            .height(dimensionResource(R.dimen.d))
            .fillMaxWidth()
            .background(colorResource(R.color.j))
    )
}
