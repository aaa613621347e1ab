/*
 * Picks, from a possibly null SplashAdvertiseModel, the image or video URL that best suits the
 * current screen.
 */
package com.rendavel.main.splash

import android.graphics.Bitmap

interface ISplashResourceAdapter {
    fun adaptVideoUrl(mSplashModel: SplashAdvertiseModel?, mVideoFF: Bitmap?, mVideoPadFF: Bitmap?): String?

    fun adaptImageUrl(mSplashModel: SplashAdvertiseModel?): String?
}
