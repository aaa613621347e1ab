/*
 * Keeps one shared composable lambda that draws a string resource as fixed-style text, so every
 * use reuses one instance.
 */
package com.rendavel.chat.groupannouncement

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.rendavel.chat.R

/**
 * 群公告创建页使用的 16sp 灰色文字
 */
object `ComposableSingletons$GroupAnnouncementCreateFragmentKt` {
    /**
     * Alpha byte FF makes the text fully opaque; sp sizing follows the user's font scale.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Text(
            stringResource(R.string.H),
            color = Color(0xFF999999),
            fontSize = 16.sp
        )
    }
}
