/*
 * Chooses splash media by comparing the screen's height-to-width ratio with two reference ratios
 * and taking the closer one. The device ratio is computed once, at construction.
 */
package com.rendavel.main.splash

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.obvalia.utils.extension.getScreenHeight
import com.obvalia.utils.extension.getScreenWidth
import kotlin.math.abs

class SimpleSplashResourceProvider(val context: Context) : ISplashResourceAdapter {
    /**
     * The ratio is height divided by width in float, for example 2400/1080 ≈ 2.222.
     */
    private val ratioDevice: Float = getScreenHeight(context).toFloat() / getScreenWidth(context)

    /**
     * Returns 0 only when ratio1 is strictly closer. A tie returns 1.
     */
    private fun findNiceRatio(ratio1: Float, ratio2: Float, ratioDevice: Float): Int {
        return if (abs(ratioDevice - ratio1) < abs(ratioDevice - ratio2)) {
            0
        } else {
            1
        }
    }


    override fun adaptImageUrl(mSplashModel: SplashAdvertiseModel?): String? {
        if (mSplashModel == null) {
            return null
        }
        Log.e("SimpleSplashResourceProvider", " ratioDevice :$ratioDevice")
        val ratioTablet = 1.778f //手机
        val ratioPhone = 2.165f // 平板
        var imageUrl = mSplashModel.imageUrl1
        // For a device ratio of 2.222, the distances are 0.444 to 1.778 and 0.057 to 2.165, so the
        // result is 1 and imageUrl2 is chosen.
        if (findNiceRatio(ratioTablet, ratioPhone, ratioDevice) == 0) { // phone
            imageUrl = mSplashModel.imageUrl1
        } else {
            imageUrl = mSplashModel.imageUrl2//tablet
        }
        return imageUrl
    }

    override fun adaptVideoUrl(mSplashModel: SplashAdvertiseModel?, mVideoFF: Bitmap?, mVideoPadFF: Bitmap?): String? {
        // The two reference ratios come from the phone and pad video frames. If either frame is
        // missing, the pad URL is returned, and a null model yields null.
        if (mVideoFF != null && mVideoPadFF != null) {
            val ratioPhone = mVideoFF.height.toFloat() / mVideoFF.width
            val ratioTablet = mVideoPadFF.height.toFloat() / mVideoPadFF.width
            var videoUrl: String? = mSplashModel?.videoUrlPad
            if (findNiceRatio(ratioPhone, ratioTablet, ratioDevice) == 0) {
                videoUrl = mSplashModel?.videoUrl
            }
            return videoUrl
        } else {
            return mSplashModel?.videoUrlPad
        }
    }
}
