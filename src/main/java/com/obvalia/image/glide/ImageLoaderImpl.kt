/*
 * Adapts the ImageLoader interface to Glide through the extension functions `load`,
 * `loadWithBitmap` and `loadImageToBitmap`, each configured by an ImageOptions block. One lazily
 * created instance is shared, and `init` stores the Context that the local-bitmap helpers and
 * `loadImageImpl` read later. The public display overloads fill in defaults and then either call
 * the private `displayCompatImage` or build their own option block. The `loadImage` and
 * `loadImageOSS` calls all end in `loadImageImpl`, which decodes to a Bitmap through the stored
 * context. `loadImageOSS` first rewrites the URL with an `x-oss-process` query.
 */
package com.obvalia.image.glide

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.obvalia.image.glide.cache.GlideCacheFile
import com.obvalia.image.glide.core.ImageOptions
import com.obvalia.image.glide.core.load
import com.obvalia.image.glide.core.loadImageToBitmap
import com.obvalia.image.glide.core.loadWithBitmap
import com.obvalia.image.glide.tranform.SimpleBitmapTransformation
import com.obvalia.image.glide.utils.DrawableBitmapFactory
import com.obvalia.image.imageloader.GlideSettingUtils
import com.obvalia.image.imageloader.ImageLoader
import com.obvalia.image.imageloader.gifconfig.AbsImageInfo
import com.obvalia.image.imageloader.gifconfig.GifImageConfig

class ImageLoaderImpl private constructor(): ImageLoader {

    companion object {

        /**
         * The constructor is private, so this lazily created object is the only instance and holds
         * the context set by `init`.
         */
        val instance: ImageLoaderImpl by lazy {
            ImageLoaderImpl()
        }

    }

    override fun clearMemory(context: Context) {
        Glide.get(context).clearMemory()
    }

    override fun onLowMemory(context: Context) {
        Glide.get(context).onLowMemory()
    }

    override fun onTrimMemory(context: Context, level: Int) {
        Glide.get(context).onTrimMemory(level)
    }

    override fun getCachePath(imageUrl: String?): String {
       GlideCacheFile.getCacheFile(imageUrl)?.let {
           if (it.absolutePath != null) {
               return it.absolutePath
           }
       }
        return "${GlideSettingUtils.cacheDir()}/${imageUrl?.split("/")?.last() ?: System.currentTimeMillis().toString()}"
    }


    /**
     * Stays null until `init` is called with a context. `loadImageImpl` then does nothing, and the
     * compat local-image helpers receive null.
     */
    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
    }

    override fun displayLocalImage(resId: Int, imageView: ImageView?) {
        imageView?.loadWithBitmap(resId)
    }

    /**
     * Decodes the resource synchronously on the calling thread through `loadLocalCompatImage`,
     * which is deprecated, using the stored context.
     */
    override fun displayCompatLocalImage(resId: Int, imageView: ImageView?) {
        imageView?.setImageBitmap(loadLocalCompatImage(context, resId))
    }

    override fun displayCompat4xLocalImage(resId: Int, imageView: ImageView?) {
        imageView?.setImageBitmap(loadLocalCompat4xImage(context, resId))
    }

    /**
     * The overloads without a placeholder pass 0 as the placeholder resource id.
     */
    override fun displayImage(url: String?, imageView: ImageView?, placeHolder: Int) {
        displayCompatImage(url, imageView, placeHolder, null)
    }

    override fun displayImage(url: String?, imageView: ImageView?, onLoadComplete: ImageLoader.OnLoadComplete?) {
        displayCompatImage(url, imageView, 0, onLoadComplete)
    }

    override fun displayImage(url: String?, imageView: ImageView?) {
        displayCompatImage(url, imageView, 0, null)
    }

    override fun displayCompatImage(url: String?, imageView: ImageView?, placeHolder: Int) {
        displayCompatImage(url, imageView, placeHolder, null)
    }

    override fun displayCompatImage(url: String?, imageView: ImageView?, onLoadComplete: ImageLoader.OnLoadComplete?) {
       displayCompatImage(url, imageView, 0, onLoadComplete)
    }

    override fun displayCompatImage(url: String?, imageView: ImageView?) {
        displayCompatImage(url, imageView, 0, null)
    }

    /**
     * The path depends on whether a listener is given. Without one, `load` is used. With one,
     * `loadWithBitmap` is used so that `requestBitmapListener` can report the decoded bitmap back
     * to `onLoadComplete`.
     */
    private fun displayCompatImage(url: String?, imageView: ImageView?, placeHolder: Int, onLoadComplete: ImageLoader.OnLoadComplete?) {
        if (onLoadComplete == null) {
          imageView?.load(url) {
              this.placeHolderResId = placeHolder
          }
        } else {
            imageView?.loadWithBitmap(url) {
                this.placeHolderResId = placeHolder
                this.requestBitmapListener(url, onLoadComplete)
            }
        }
    }

    override fun displayRoundedBitmap(url: String?, imageView: ImageView?, cornerRadiusPixels: Int) {
        displayRoundedBitmap(url, imageView, cornerRadiusPixels, null)
    }

    override fun displayRoundedBitmap(
        url: String?,
        imageView: ImageView?,
        cornerRadiusPixels: Int,
        onLoadComplete: ImageLoader.OnLoadComplete?
    ) {
        // Unlike `displayHighqualityRoundedImage`, this leaves the decode format at the option
        // default.
        imageView?.loadWithBitmap(url) {
            this.roundedCorners = {
                this.roundRadius = cornerRadiusPixels
            }
            this.requestBitmapListener(url, onLoadComplete)
        }
    }

    override fun displayHighqualityRoundedImage(
        url: String?,
        imageView: ImageView?,
        corner: Int,
        onLoadComplete: ImageLoader.OnLoadComplete?
    ) {
       imageView?.loadWithBitmap(url) {
           this.roundedCorners = {
               this.roundRadius = corner
           }
           // Forcing ARGB_8888 is the only difference from `displayRoundedBitmap` with the same
           // arguments.
           this.format = DecodeFormat.PREFER_ARGB_8888
           this.requestBitmapListener(url,onLoadComplete)
       }
    }

    override fun displayPostProcessImage(
        url: String?,
        imageView: ImageView?,
        onPreProcess: ImageLoader.OnPreProcess?
    ) {
        // Runs inside Glide's transformation step. The callback's bitmap replaces the decoded one,
        // and a null return, or a null callback, keeps the decoded bitmap unchanged.
        val tranformation = object : SimpleBitmapTransformation() {
            override fun transform(
                pool: BitmapPool,
                toTransform: Bitmap,
                outWidth: Int,
                outHeight: Int
            ): Bitmap {
                onPreProcess?.a(toTransform)?.let {
                    return it
                }
                return toTransform
            }
        }
        imageView?.loadWithBitmap(url) {
            this.transformations = arrayOf(tranformation)
        }
    }

    @Deprecated("主线程中不宜操作Bitmap,建议使用loadImage()异步获取Bitmap")
    override fun loadLocalImage(resId: Int, width: Int, height: Int): Bitmap? =
        DrawableBitmapFactory.createFromResource(context, resId, width, height, 0)

    @Deprecated("主线程中不宜操作Bitmap,建议使用loadImage()异步获取Bitmap")
    override fun loadLocalCompatImage(context: Context?, resId: Int): Bitmap? =
        DrawableBitmapFactory.createFromResource(context, resId, -1, -1, 480)

    @Deprecated("主线程中不宜操作Bitmap,建议使用loadImage()异步获取Bitmap")
    override fun loadLocalCompat4xImage(context: Context?, resId: Int): Bitmap? =
        DrawableBitmapFactory.createFromResource(context, resId, -1, -1, 640)

    /**
     * This always returns null, so callers must use the asynchronous `loadImage`.
     */
    @Deprecated("主线程中不能同步加载图片,建议使用loadImage()异步获取Bitmap")
    override fun loadImageSync(url: String?): Bitmap? = null

    override fun loadImage(url: String?, onLoadComplete: ImageLoader.OnLoadComplete?) {
        loadImage(url, -1, -1, onLoadComplete)
    }

    /**
     * Each of width and height is wrapped into an OverrideSize as given, including the -1 that the
     * two-argument overload passes.
     */
    override fun loadImage(url: String?, width: Int, height: Int, onLoadComplete: ImageLoader.OnLoadComplete?) {
       loadImageImpl(url, overrideSize = ImageOptions.OverrideSize(width, height), onLoadComplete)
    }

    override fun loadImageOSS(url: String?, onLoadComplete: ImageLoader.OnLoadComplete?) {
        loadImageOSS(url, -1, -1, -1, -1, onLoadComplete)
    }

    override fun loadImageOSS(
        url: String?,
        width: Int,
        height: Int,
        onLoadComplete: ImageLoader.OnLoadComplete?
    ) {
        loadImageOSS(url, width, height, -1, -1, onLoadComplete)
    }

    override fun loadImageOSS(
        url: String?,
        width: Int,
        height: Int,
        scaleMode: Int,
        corner: Int,
        onLoadComplete: ImageLoader.OnLoadComplete?
    ) {
        var loadUrl: String? = url
        // A null url is never rewritten and loads as is. URLs that already
        // carry a "?" are never rewritten, and corner alone does not trigger a rewrite.
        if ((width != -1 || height != -1 || scaleMode != -1) && url != null && !url.contains("?")) {
            // This check runs before any rewrite. A size or corner above 4096 loads the untouched
            // URL with no override size.
            if (width > 4096 || height > 4096 || corner > 4096) {
                loadImageImpl(url, overrideSize = null, onLoadComplete)
                return
            }

            // Example: width 200, height -1, scaleMode 3 and corner 10 build
            // "url?x-oss-process=image/resize,w_200,m_fill/rounded-corners,r_10".
            val sb = StringBuilder()
            sb.append(url)
            sb.append("?x-oss-process=image")
            if (width != -1) {
                sb.append("/resize,w_$width")
            }
            if (height != -1) {
                // Height joins an existing resize segment, e.g. width 200 and height 100 give
                // "?x-oss-process=image/resize,w_200,h_100".
                if (sb.indexOf("/resize") == -1) {
                    sb.append("/resize,h_$height")
                } else {
                    sb.append(",h_$height")
                }
            }

            // A scaleMode outside 1..5 still adds a bare "/resize" when none exists. For example,
            // scaleMode 7 alone yields "?x-oss-process=image/resize".
            if (scaleMode != -1) {
                if (sb.indexOf("/resize") == -1) {
                    sb.append("/resize")
                }
                // scaleMode 1..5 selects the OSS resize mode
                when (scaleMode) {
                    1 -> sb.append(",m_lfit")
                    2 -> sb.append(",m_mfit")
                    3 -> sb.append(",m_fill")
                    4 -> sb.append(",m_pad")
                    5 -> sb.append(",m_fixed")
                }
            }

            if (corner != -1) {
                sb.append("/rounded-corners,r_$corner")
            }

            loadUrl = sb.toString()
        }
        // No override size is passed, so any resizing comes only from the rewritten query string.
        loadImageImpl(loadUrl, null, onLoadComplete)
    }

    /**
     * The URL is typed Any, so it is handed to `load` as is.
     */
    override fun diplayGifImage(url: Any?, imageView: ImageView?) {
        imageView?.load(url){
            this.openSwitchHost = false
        }
    }

    override fun diplayGifImage(url: Any?, imageView: ImageView?, config: GifImageConfig) {
        imageView?.load(url) {
            this.openSwitchHost = false
            this.size = ImageOptions.OverrideSize(config.mWidth, config.mHeight)
            this.placeHolderResId = config.mPlaceHolderId
            this.fallbackResId = config.mFailImageId
            // Both callbacks pass "" as the URL. A success with a null drawable reports its width
            // and height as 0.
            this.requestListener {
                onSuccess {
                    // The reported size is the drawable's intrinsic size. It can differ from the
                    // `mWidth` and `mHeight` override that was requested.
                    config.mListener?.onSuccess("", AbsImageInfo(it?.intrinsicWidth ?: 0, it?.intrinsicHeight ?: 0))
                }
                onFail {
                    config.mListener?.onFailure("", Throwable(it))
                }
            }
        }
    }

    /**
     * The plain overload passes 0 for both stroke color and stroke width.
     */
    override fun displayCircleImage(url: String?, imageView: ImageView?, placeHolder: Int) {
        displayCircleImage(url, imageView, placeHolder, 0, 0)
    }

    override fun displayCircleImage(
        url: String?,
        imageView: ImageView?,
        placeHolder: Int,
        strokeColor: Int,
        strokeWidth: Int
    ) {
        imageView?.loadWithBitmap(url) {
            this.placeHolderResId = placeHolder
            this.circle = true
            this.border = {
                this.borderWidth = strokeWidth
                this.borderColor = strokeColor
            }
        }
    }

    private fun loadImageImpl(
        url: String?,
        overrideSize: ImageOptions.OverrideSize?,
        onLoadComplete: ImageLoader.OnLoadComplete?
    ) {
        // When no context has been set, nothing is loaded and `onLoadComplete` is never called.
        context?.let {
            it.loadImageToBitmap(url) {
                // A null size leaves the option block's default size unchanged, which
                // `loadImageOSS` relies on.
                overrideSize?.let { size ->
                    this.size = size
                }
                this.requestBitmapListener(url, onLoadComplete)
            }
        }
    }
}
