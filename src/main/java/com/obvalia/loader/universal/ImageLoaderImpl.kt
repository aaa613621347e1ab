package com.obvalia.loader.universal

import android.content.ComponentCallbacks2
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.display.BitmapDisplayer
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.utils.DiskCacheUtils
import com.obvalia.image.glide.utils.DrawableBitmapFactory
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.image.imageloader.ImageLoader
import com.obvalia.image.imageloader.gifconfig.AbsImageInfo
import com.obvalia.image.imageloader.gifconfig.GifImageConfig
import java.io.File
import com.nostra13.universalimageloader.core.ImageLoader as UniversalImageLoader

/**
 * The engine ImageLoadUtil hands out for every selector but GLIDE, on Universal Image Loader. It
 * shows no animated GIFs (their first frame, at the view's size) and loads OSS images at the asked
 * size on the device instead of asking the server to resize them.
 */
class ImageLoaderImpl private constructor() : ImageLoader {

    companion object {
        /** Engine types follow ImageLoaderSelector's order: ImageLoader 0, Fresco 1, Glide 2. */
        private const val ENGINE_TYPE = 0
        /**
         * lazy is synchronized by default, so concurrent first calls to getInstance share one
         * instance; the private constructor allows no other.
         */
        private val loader by lazy { ImageLoaderImpl() }

        @JvmStatic
        fun getInstance(): ImageLoaderImpl = loader
    }

    /**
     * Used only by the local drawable calls; null until init runs, and an init with null sets it
     * back to null.
     */
    private var context: Context? = null
    /**
     * Read on each use: the library's singleton holds the configuration and caches, so they are
     * shared with any other user of it, and the memory-clearing calls here empty them for all.
     */
    private val engine: UniversalImageLoader
        get() = UniversalImageLoader.getInstance()

    override fun init(context: Context?) {
        this.context = context
        // The library takes one configuration per process, so a later init leaves the first one in
        // place; a null context skips it, and calls into the library need an earlier init with a
        // real context.
        if (context != null && !engine.isInited) {
            engine.init(ImageLoaderConfiguration.createDefault(context))
        }
    }

    override fun clearMemory(context: Context) = engine.clearMemoryCache()

    override fun onLowMemory(context: Context) = engine.clearMemoryCache()

    override fun onTrimMemory(context: Context, level: Int) {
        // TRIM_MEMORY_MODERATE is 60, so levels of 60 and up, such as TRIM_MEMORY_COMPLETE at 80,
        // clear the memory cache, while lower ones such as TRIM_MEMORY_UI_HIDDEN at 20 keep it.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            engine.clearMemoryCache()
        }
    }

    /**
     * The cached file of imageUrl, or where a file of that name would go in the cache folder.
     */
    override fun getCachePath(imageUrl: String?): String {
        DiskCacheUtils.findInCache(imageUrl, engine.diskCache)?.let { return it.absolutePath }
        // The name is the url's last path segment, so one ending in /covers/a.jpg gives a.jpg; a
        // null url gets the current time in milliseconds. Only a path is returned; no file is
        // made.
        val name = imageUrl?.split("/")?.last() ?: System.currentTimeMillis().toString()
        return File(engine.diskCache.directory, name).absolutePath
    }

    private fun options(
        placeHolder: Int = 0,
        displayer: BitmapDisplayer? = null,
        config: Bitmap.Config? = null,
        onPreProcess: ImageLoader.OnPreProcess? = null
    ): DisplayImageOptions {
        // One placeHolder id serves for loading, empty uri and failure; 0, the default, sets no
        // stub image.
        val builder = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(placeHolder).showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder)
        displayer?.let { builder.displayer(it) }
        config?.let { builder.bitmapConfig(it) }
        // The callback's result is shown in place of the loaded bitmap; a null result leaves the
        // loaded bitmap as it was.
        onPreProcess?.let { builder.postProcessor { bitmap -> it.a(bitmap) ?: bitmap } }
        return builder.build()
    }

    /**
     * Reports to onLoadComplete as the Glide engine does, and each remote load to
     * ImageLoadUtil.callback.
     */
    private fun listener(onLoadComplete: ImageLoader.OnLoadComplete?) = object : ImageLoadingListener {
        private var start = 0L

        override fun onLoadingStarted(imageUri: String?, view: View?) {
            start = System.currentTimeMillis()
            (onLoadComplete as? ImageLoader.OnLoadProcess)?.onLoadStart(imageUri)
        }

        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            // Prefers the cause's message, falling back to the failure type's name when there is
            // no cause or it carries no message.
            val message = failReason?.cause?.message ?: failReason?.type?.name
            (onLoadComplete as? ImageLoader.OnLoadProcess)?.onLoadFailed(imageUri, message)
            // onLoadComplete follows onLoadFailed with false, so a caller that implements only
            // OnLoadComplete still hears of the failure; ImageLoadUtil.callback is told last.
            onLoadComplete?.onLoadComplete(false, null, imageUri)
            ImageLoadUtil.callback?.onLoadFailed(ENGINE_TYPE, imageUri, message)
        }

        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            // A null bitmap counts as an unsuccessful completion: the caller gets false and
            // ImageLoadUtil.callback gets nothing.
            onLoadComplete?.onLoadComplete(loadedImage != null, loadedImage, imageUri)
            if (loadedImage != null && start != 0L) {
                // Time since onLoadingStarted: a start at 1000 ms and a finish at 1250 ms give
                // 250; the check above skips timing if onLoadingStarted never ran.
                val time = (System.currentTimeMillis() - start).toInt()
                ImageLoadUtil.callback?.onLoadSuccess(ENGINE_TYPE, imageUri, loadedImage.byteCount, time)
            }
        }

        // Only an OnLoadProcess hears of a cancel; a plain OnLoadComplete gets no call.
        override fun onLoadingCancelled(imageUri: String?, view: View?) {
            (onLoadComplete as? ImageLoader.OnLoadProcess)?.onLoadCancel(imageUri)
        }
    }

    private fun display(url: String?, imageView: ImageView?, options: DisplayImageOptions, onLoadComplete: ImageLoader.OnLoadComplete? = null) {
        imageView ?: return
        engine.displayImage(url, imageView, options, listener(onLoadComplete))
    }

    override fun displayLocalImage(resId: Int, imageView: ImageView?) = display("drawable://$resId", imageView, options())

    override fun displayCompatLocalImage(resId: Int, imageView: ImageView?) {
        // Decodes on the calling thread with the context saved by init, bypassing the library, its
        // caches and every callback.
        imageView?.setImageBitmap(loadLocalCompatImage(context, resId))
    }

    override fun displayCompat4xLocalImage(resId: Int, imageView: ImageView?) {
        imageView?.setImageBitmap(loadLocalCompat4xImage(context, resId))
    }

    override fun displayImage(url: String?, imageView: ImageView?) = display(url, imageView, options())

    override fun displayImage(url: String?, imageView: ImageView?, placeHolder: Int) = display(url, imageView, options(placeHolder))

    override fun displayImage(url: String?, imageView: ImageView?, onLoadComplete: ImageLoader.OnLoadComplete?) =
        display(url, imageView, options(), onLoadComplete)

    /**
     * The compat variants add nothing on this engine and go straight to the displayImage
     * overloads.
     */
    override fun displayCompatImage(url: String?, imageView: ImageView?) = displayImage(url, imageView)

    override fun displayCompatImage(url: String?, imageView: ImageView?, placeHolder: Int) = displayImage(url, imageView, placeHolder)

    override fun displayCompatImage(url: String?, imageView: ImageView?, onLoadComplete: ImageLoader.OnLoadComplete?) =
        displayImage(url, imageView, onLoadComplete)

    override fun displayRoundedBitmap(url: String?, imageView: ImageView?, cornerRadiusPixels: Int) =
        displayRoundedBitmap(url, imageView, cornerRadiusPixels, null)

    override fun displayRoundedBitmap(url: String?, imageView: ImageView?, cornerRadiusPixels: Int, onLoadComplete: ImageLoader.OnLoadComplete?) =
        display(url, imageView, options(displayer = RoundedBitmapDisplayer(cornerRadiusPixels)), onLoadComplete)

    override fun displayHighqualityRoundedImage(url: String?, imageView: ImageView?, corner: Int, onLoadComplete: ImageLoader.OnLoadComplete?) =
        display(url, imageView, options(displayer = RoundedBitmapDisplayer(corner), config = Bitmap.Config.ARGB_8888), onLoadComplete)

    override fun displayPostProcessImage(url: String?, imageView: ImageView?, onPreProcess: ImageLoader.OnPreProcess?) =
        display(url, imageView, options(onPreProcess = onPreProcess))

    override fun displayCircleImage(url: String?, imageView: ImageView?, placeHolder: Int) =
        display(url, imageView, options(placeHolder, CircleBitmapDisplayer()))

    override fun displayCircleImage(url: String?, imageView: ImageView?, placeHolder: Int, strokeColor: Int, strokeWidth: Int) =
        display(url, imageView, options(placeHolder, CircleBitmapDisplayer(strokeColor, strokeWidth.toFloat())))

    override fun diplayGifImage(url: Any?, imageView: ImageView?) = display(url?.toString(), imageView, options())

    override fun diplayGifImage(url: Any?, imageView: ImageView?, config: GifImageConfig) {
        imageView ?: return
        // Unlike options(), loading and failure use separate images from the config, and no image
        // is set for an empty uri.
        val options = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(config.mPlaceHolderId).showImageOnFail(config.mFailImageId).build()
        val listener = object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
                config.mListener?.onStart("", view)
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                // Without a cause, a Throwable named after the failure type is built, so onFailure
                // always receives an error object.
                config.mListener?.onFailure("", failReason?.cause ?: Throwable(failReason?.type?.name))
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                config.mListener?.onSuccess("", AbsImageInfo(loadedImage?.width ?: 0, loadedImage?.height ?: 0))
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                config.mListener?.onRelease("")
            }
        }
        // These callbacks reach only config.mListener; ImageLoadUtil.callback hears nothing of
        // this load.
        engine.displayImage(url?.toString(), imageView, options, listener)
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

    /** Blocks until the image is loaded: not on the main thread. */
    override fun loadImageSync(url: String?): Bitmap? = engine.loadImageSync(url, options())

    override fun loadImage(url: String?, onLoadComplete: ImageLoader.OnLoadComplete?) =
        engine.loadImage(url, options(), listener(onLoadComplete))

    override fun loadImage(url: String?, width: Int, height: Int, onLoadComplete: ImageLoader.OnLoadComplete?) {
        // Both sides must be positive to set a target size: 300 by 200 asks for that size, while
        // 300 by 0 passes null and leaves the size to the library.
        val size = if (width > 0 && height > 0) ImageSize(width, height) else null
        engine.loadImage(url, size, options(), listener(onLoadComplete))
    }

    override fun loadImageOSS(url: String?, onLoadComplete: ImageLoader.OnLoadComplete?) = loadImage(url, onLoadComplete)

    override fun loadImageOSS(url: String?, width: Int, height: Int, onLoadComplete: ImageLoader.OnLoadComplete?) =
        loadImage(url, width, height, onLoadComplete)

    /**
     * Only url, width and height reach loadImage; scaleMode and corner play no part on this
     * engine.
     */
    override fun loadImageOSS(url: String?, width: Int, height: Int, scaleMode: Int, corner: Int, onLoadComplete: ImageLoader.OnLoadComplete?) =
        loadImage(url, width, height, onLoadComplete)
}
