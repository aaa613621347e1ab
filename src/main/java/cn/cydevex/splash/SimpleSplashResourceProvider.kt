/*
 * Picks between a phone and a pad splash asset by comparing each asset's width-to-height ratio
 * with the screen ratio taken at construction. For images, adaptImageUrl maps each URL to a local
 * file with getPicturePath and falls back to whichever file exists. Only when both files exist
 * does it read their bounds through getBitmapWH and let findNiceRatio choose. For video,
 * adaptVideoUrl compares the two supplied first-frame bitmaps the same way. Both methods return
 * the model's original URL, never the local path.
 */
package cn.cydevex.splash

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.StringUtil
import com.obvalia.utils.extension.getScreenHeight
import com.obvalia.utils.extension.getScreenWidth
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File
import kotlin.math.abs

/**
 * 资源分配简单校验逻辑
 */
class SimpleSplashResourceProvider(val context: Context) : ISplashResourceAdapter {

    val isOver7d5InchDevice: Boolean = AndroidPlatformUtil.isOver7d5InchDevice(context)

    /**
     * Computed once when the object is built, so a later rotation does not change the ratio that
     * both adapt methods compare against.
     */
    val ratioDevice: Float = getScreenWidth(context).toFloat() / getScreenHeight(context)

    val horizontalScreen: Boolean
        get() = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * 选择具体使用哪个资源
     * @return:  0  使用phone    1 使用pad
     */
    private fun computeResult(phonePath: String, padPath: String): Int {
        // Phone ratio goes first and pad ratio second, matching findNiceRatio's result of 0 for
        // phone and 1 for pad.
        val widthHeuristicS: Int
        val heightHeuristicS: Int
        val phoneWH = getBitmapWH(phonePath)
        widthHeuristicS = phoneWH.first
        heightHeuristicS = phoneWH.second
        val ratioPhone = widthHeuristicS / heightHeuristicS.toFloat()

        val widthHeuristicM: Int
        val heightHeuristicM: Int
        val padWH = getBitmapWH(padPath)
        widthHeuristicM = padWH.first
        heightHeuristicM = padWH.second
        val ratioPad = widthHeuristicM / heightHeuristicM.toFloat()
        return findNiceRatio(ratioPhone, ratioPad, ratioDevice)
    }

    private fun getPicturePath(url: String): String? {
        // An empty URL gives null, which picAvailable treats as a missing file.
        if (TextUtils.isEmpty(url)) {
            return null
        }
        return if (url.startsWith("http")) {
            // A remote URL maps to a cache file named by the first 10 characters of
            // StringUtil.digestOrNull(url). Anything else is used as a local path.
            AppStoragePaths.imageCacheDir() + "url/" + StringUtil.digestOrNull(url)!!.substring(0, 10)
        } else url
    }

    override fun adaptImageUrl(mSplashModel: SplashModel?): String? {
        if (mSplashModel == null) {
            return null
        }

        val phonePath = getPicturePath(mSplashModel.image_url)
        val padPath = getPicturePath(mSplashModel.image_url_ipad)
        if (!picAvailable(phonePath) && !picAvailable(padPath)) {
            return null
        }

        if (!picAvailable(phonePath) && picAvailable(padPath)) {
            return mSplashModel.image_url_ipad
        }

        if (picAvailable(phonePath) && !picAvailable(padPath)) {
            return mSplashModel.image_url
        }
        // 0  使用phone    1使用pad
        val result = computeResult(phonePath!!, padPath!!)
        return if (result == 0) {
            mSplashModel.image_url
        } else mSplashModel.image_url_ipad
    }

    override fun adaptVideoUrl(
        mSplashModel: SplashModel?,
        mVideoFF: Bitmap?,
        mVideoPadFF: Bitmap?
    ): String? {
        if (mSplashModel == null) {
            return null
        }

        // If either first-frame bitmap is missing, the pad video URL is returned without any ratio
        // check.
        if (mVideoFF == null || mVideoPadFF == null) {
            return mSplashModel.video_url_ipad
        }
        val result = findNiceRatio(
            mVideoFF.width / mVideoFF.height.toFloat(),
            mVideoPadFF.width / mVideoPadFF.height.toFloat(),
            ratioDevice
        )
        return if (result == 0) {
            mSplashModel.video_url
        } else mSplashModel.video_url_ipad

    }


    /**
     * 找到缩放比小的首先用
     */
    fun findNiceRatio(ratio1: Float, ratio2: Float, ratioDevice: Float): Int {
        // Example: device 0.5, phone 0.56, pad 0.75 gives 0.06 < 0.25, so 0 is returned; an exact
        // tie returns 1.
        return if (abs(ratioDevice - ratio1) < abs(ratioDevice - ratio2)) {
            0
        } else {
            1
        }
    }


    //根据图片的路径,获取图片的宽高
    fun getBitmapWH(path: String): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        // Only the dimensions are read into options; no pixel data is decoded.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options) // 此时返回bm为空
        return Pair(options.outWidth, options.outHeight)
    }

    fun picAvailable(path: String?): Boolean {
        // A path counts as available only if it is non-empty and the file exists on disk.
        return path != null && path.isNotEmpty() && File(path).exists()
    }

}
