/*
 * Holds an app-wide Typography source and wraps content in MaterialTheme, using that typography
 * when set and Material's default otherwise.
 */
package com.obvalia.compose.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * 全局Compose字体容器.
 * 使用方式：
 * GlobalTheme.typographyContainer = object: TypographyContainer
 */
object GlobalTheme {
    /**
     * A plain var, not snapshot state, so changing it does not recompose.
     */
    var typographyContainer: TypographyContainer? = null
    val typography: androidx.compose.material.Typography? get() = typographyContainer?.typography

}

@Composable
fun GlobalTheme(content: @Composable () -> Unit) {
    val typography = GlobalTheme.typography
    if (typography == null) {
        MaterialTheme(
            content = content,
        )
    } else {
        MaterialTheme(
            typography = typography,
            content = content,
        )
    }
}
