/*
 * Describes a floating ad view's size, position, draggability and show and click callbacks.
 * Because the constructor is private, it can only be made through the nested Builder. The Builder
 * starts from dp-based defaults worked out from the screen size, and each setter returns the
 * builder so calls can be chained. build copies the values into a read-only config.
 */
package com.obvalia.talk.baseservice.service

import android.content.Context
import android.view.View
import com.obvalia.utils.AndroidPlatformUtil
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 悬浮广告配置
 */
class FloatingViewConfig private constructor(val context: Context?, val width: Int = 0, val height: Int = 0,
                         val marginTop: Int = 0, val marginLeft: Int = 0,
                         val canMove: Boolean = true,
                         val onShow: ((View, Poster) -> Unit)? = null,
                         val onClick: ((View, Poster) -> Unit)? = null) {

    class Builder(val context: Context) {
        private var onShow: ((View, Poster) -> Unit)? = null
        private var onClick: ((View, Poster) -> Unit)? = null
        /**
         * The default is a 75dp square, converted to pixels for this context.
         */
        private var width = AutoSizeUtils.dp2px(context, 75f)
        private var height = AutoSizeUtils.dp2px(context, 75f)
        /**
         * Puts the top edge 200dp above the screen bottom. For example, if 200dp converts to 600px
         * on a 2000px-tall screen, marginTop is 1400.
         */
        private var marginTop =
                AndroidPlatformUtil.getScreenHeight(context) - AutoSizeUtils.dp2px(context, 200f)
        /**
         * Leaves 100dp before the right edge, so with the default 75dp width there is a 25dp gap.
         */
        private var marginLeft = AndroidPlatformUtil.getScreenWidth(context) - AutoSizeUtils.dp2px(context, 100f)
        private var canMove = true

        fun setWidth(width: Int) = apply { this.width = width }
        fun setHeight(height: Int) = apply { this.height = height }
        fun setMarginTop(marginTop: Int) = apply { this.marginTop = marginTop }
        fun setMarginLeft(marginLeft: Int) = apply { this.marginLeft = marginLeft }
        fun canMove(canMove: Boolean) = apply { this.canMove = canMove }
        fun setOnShowListener(onShow: ((View, Poster) -> Unit)?) = apply { this.onShow = onShow }
        fun setOnClickListener(onClick: ((View, Poster) -> Unit)?) =
                apply { this.onClick = onClick }

        /**
         * Stores applicationContext instead of the builder's context, so the config never keeps an
         * Activity context.
         */
        fun build() = FloatingViewConfig(context.applicationContext, width, height,
                marginTop, marginLeft, canMove, onShow, onClick)
    }
}
