/*
 * Keeps a single composable lambda for a lazy list item, stored in an object so it is built once
 * and reused on every call.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As an object, it holds one lambda instance, so each caller that reads it gets the same
 * reference.
 */
internal object `ComposableSingletons$ReadCourseDetailScreenKt` {
    // Lazy list item that only adds 20dp of vertical space
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(20.dp)
        )
    }
}
