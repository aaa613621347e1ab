/*
 * Holds two composable lambdas for lazy list items that draw vertical spacers 25dp and 16dp tall.
 * They are fields of a singleton object, so each lambda is created once and reused.
 */
package com.obvalia.course.create.list

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsMyCreatedCourseComposeActivityKt {
    @JvmField
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(25.dp))
    }

    @JvmField
    val lambda2: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }
}
