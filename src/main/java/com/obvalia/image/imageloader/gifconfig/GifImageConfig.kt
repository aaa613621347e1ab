package com.obvalia.image.imageloader.gifconfig

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Fields left at 0 or null count as unset. As a data class, equals and copy include the drawable
 * and listener, so configs with different listeners never compare equal, and copy shares the same
 * instances.
 */
data class GifImageConfig(
    /**
     * 图片宽，非圆形的时候生效，负数表示是原尺寸
     */
    var mWidth: Int = 0,
    /**
     * 图片高，非圆形的时候生效，负数表示是原尺寸,大于0或者负数才会生效
     */
    var mHeight: Int = 0,
    /**
     * 非负数
     * 图片宽高比例， 0.75 表示 宽：高为 3：4，不需要比例时，可以设置为0
     */
    var mRatio: Float = 0f,

    /**
     * 图片是否是圆形图片
     */
    var mIsCircle :Boolean = false,
    /**
     * 圆角角度，正数值生效
     */
    var mRadius:Float = 0f,
    /**
     * 圆形，圆角的边框颜色
     */
    var mBorderColor: Int = 0,
    /**
     * 圆形，圆角的边框宽度
     */
    var mBorderWidth:Int = 0,
    /**
     *  scaleType 为 ImageView.ScaleType.FIT_XY 时候，android将拉伸位图，效果最差，能不用就不要用
     */
    var mScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,
    /**
     * 占位图（为了符合gif的scaleType，强制加上三种状态的ScaleType）
     */
    var mPlaceScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,

    /**
     * 失败图（为了符合gif的scaleType，强制加上三种状态的ScaleType）
     */
    var mFailScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,

    /**
     * 仅有一种图的时候，按照sacleType来显示（为了符合gif的scaleType，强制加上三种状态的ScaleType）
     */
    var mOnlyScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,

    /**
     * 占位图 resource id
     */
    var mPlaceHolderId: Int = 0,
    /**
     * 失败图 resource id
     */
    var mFailImageId: Int = 0,
    /**
     * 默认状态图 resource id
     */
    var mOnlyHolderId: Int = 0,
    /**
     * 默认状态图drawable, 传入此参数时mOnlyHolderId失效
     */
    val mPressDrawable: Drawable? = null,

    /**
     * 图片加载状态回调
     */
   val mListener:AbsImageListener? = null
)
