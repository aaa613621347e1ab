/*
 * Computes the status bar height in dp once, on first access, and uses 0 when immersion is
 * unsupported.
 */
package com.obvalia.compose.utils

import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.ContextUtil

val statusBarHeightDP = if (ImmersionUtil.supportImmersion()) {
    AndroidPlatformUtil.getDimensionInDp(AndroidPlatformUtil.getStatusBarHeightId(ContextUtil.getContext()), ContextUtil.getContext()).toFloat()
} else {
    0f
}
