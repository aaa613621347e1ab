/*
 * Declares an integer-constant annotation that limits annotated parameters, fields and functions
 * to the four UI mode values 0 to 3. It has source retention, so the check applies only while
 * compiling and linting.
 */
package com.obvalia.baselogic.base.data

import androidx.annotation.IntDef

@IntDef(UiMode.UI_MODE_DEFAULT, UiMode.UI_MODE_LETTERBOXING, UiMode.UI_MODE_PAD, UiMode.UI_MODE_LANDSCAPE)
@Target(
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION
)
@Retention(AnnotationRetention.SOURCE)
annotation class UiMode {
    companion object {
        /**
         * 默认模式（横竖屏来者都适配））
         */
        const val UI_MODE_DEFAULT = 0

        /**
         * pad上竖屏，手机和网站信箱模式
         */
        const val UI_MODE_LETTERBOXING = 1

        /**
         * HD（平板专用模式）
         */
        const val UI_MODE_PAD = 2

        /**
         * 横屏模式
         */
        const val UI_MODE_LANDSCAPE = 3

    }
}
