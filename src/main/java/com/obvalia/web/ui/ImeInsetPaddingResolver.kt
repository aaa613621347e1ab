package com.obvalia.web.ui

/**
 * IME 底部 padding 计算：按 IME 底部 inset 减去外层已有 padding 得到"键盘占用高度"。
 */
object ImeInsetPaddingResolver {
    /**
     * Example: initial 20, IME inset 300, host padding 100 gives 20 + 200 = 220.
     */
    fun resolveBottomPadding(
        initialBottomPadding: Int,
        imeBottomInset: Int,
        hostBottomPadding: Int
    ): Int {
        // 外层已有 padding 之外的 IME 占用高度，最小为 0。
        val imeOccupiedHeightAboveInitialPadding = (imeBottomInset - hostBottomPadding).coerceAtLeast(0)
        // 在初始底部 padding 上追加 IME 占用高度。
        return initialBottomPadding + imeOccupiedHeightAboveInitialPadding
    }
}
