/*
 * Implements the ImageLoader interface with extension helpers from the core package, turning each
 * display or load call into a builder block of placeholder, shape, size, format and callback
 * options. The public overloads fill in defaults and feed a few private paths. displayCompatImage
 * serves plain view loads. loadImageImpl runs callback-only loads against the stored Context.
 * loadImageOSS first rewrites a URL into an OSS image-processing query. The singleton's context
 * field is shared by every call that has no view, so init must run before loadImage, loadImageOSS
 * or the local-resource helpers.
 */
package com.obvalia.glide

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.obvalia.glide.cache.GildeCacheFile
import com.obvalia.glide.core.ImageOptions
import com.obvalia.glide.core.loadBitmap
import com.obvalia.glide.core.loadBitmapInto
import com.obvalia.glide.core.loadInto
import com.obvalia.glide.core.loadResourceInto
import com.obvalia.glide.tranform.SimpleBitmapTransformation
import com.obvalia.glide.utils.BitmapUtil
import com.obvalia.imageloader.ImageLoader
import com.obvalia.imageloader.gifconfig.AbsImageInfo
import com.obvalia.imageloader.gifconfig.GifImageConfig

/**
 * Only one instance exists because the constructor is private, so the context stored by init is
 * shared by every caller of instance.
 */
class ImageLoaderImpl private constructor() : com.obvalia.imageloader.ImageLoader {

    companion object {
        /**
         * by lazy uses Kotlin's synchronized default mode, so concurrent first accesses still
         * build a single instance.
         */
        val instance by lazy { ImageLoaderImpl() }
    }


    /**
     * Stays null until init runs; loadImageImpl uses a safe call on it, so earlier loads do
     * nothing and their callback is never invoked.
     */
    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context;
    }


    override fun displayCircleImage(path: String?, view: ImageView?, placeHolder: Int) {
        // Passes color 0 and border width 0 to the five-argument overload.
        displayCircleImage(path, view, placeHolder, 0, 0)
    }

    override fun displayImage(path: String?, view: ImageView?) {
        displayImage(path, view, 0)
    }

    /**
     * Overloads without a placeholder pass 0, and those without a callback pass null, all ending
     * in the private displayCompatImage.
     */
    override fun displayImage(path: String?, view: ImageView?, placeHolder: Int) {
        displayCompatImage(path, view, placeHolder, null)
    }

    override fun displayCompatImage(path: String?, view: ImageView?) {
        displayCompatImage(path, view, 0)
    }

    override fun displayCompatImage(path: String?, view: ImageView?, placeHolder: Int) {
        displayCompatImage(path, view, placeHolder, null)
    }

    override fun displayImage(path: String?, view: ImageView?, complete: ImageLoader.OnLoadComplete?) {
        displayCompatImage(path, view, 0, complete)
    }

    override fun displayCompatImage(path: String?, view: ImageView?, complete: ImageLoader.OnLoadComplete?) {
        displayCompatImage(path, view, 0, complete)
    }

    /**
     * Chooses the builder by whether a callback exists: with one, loadBitmap is used so load(path,
     * complete) can attach it; without one, loadInto is given only the placeholder. A null view
     * skips both.
     */
    private fun displayCompatImage(path: String?, view: ImageView?, placeHolder: Int, complete: ImageLoader.OnLoadComplete?) {
        if (complete != null) {
            view?.loadBitmap(path) {
                placeholder(placeHolder)
                load(path, complete)
            }
        } else {
            view?.loadInto(path) {
                placeholder(placeHolder)
            }
        }
    }


    /**
     * Combines the placeholder, circle cropping and a border built from borderSize and color; no
     * completion callback is attached here.
     */
    override fun displayCircleImage(path: String?, view: ImageView?, placeHolder: Int, color: Int, borderSize: Int) {
        view?.loadBitmap(path) {
            placeholder(placeHolder)
            circle(true)
            border {
                borderWidth(borderSize)
                borderColor(color)
            }
        }
    }

    override fun displayRoundedBitmap(path: String?, view: ImageView?, radius: Int) {
        displayRoundedBitmap(path, view, radius, null)
    }

    override fun displayRoundedBitmap(path: String?, view: ImageView?, radius: Int, complete: ImageLoader.OnLoadComplete?) {
        view?.loadBitmap(path) {
            roundedCorners {
                this.radius(radius)
            }
            load(path, complete)
        }
    }

    override fun displayCompat4xLocalImage(resource: Int, view: ImageView?) {
        // Decodes synchronously on the calling thread, using the context from init rather than one
        // passed per call.
        view?.setImageBitmap(loadLocalCompat4xImage(context, resource))
    }


    override fun displayCompatLocalImage(resource: Int, view: ImageView?) {
        view?.setImageBitmap(loadLocalCompatImage(context, resource))
    }


    /**
     * Differs from the 4x variant only in its last argument, 480 against 640; the -1 width and
     * height are passed through unchanged.
     */
    @Deprecated("")
    override fun loadLocalCompatImage(context: Context?, resourceId: Int): Bitmap? =
            BitmapUtil.decodeResource(context, resourceId, -1, -1, 480)


    @Deprecated("")
    override fun loadLocalCompat4xImage(context: Context?, resourceId: Int): Bitmap? =
            BitmapUtil.decodeResource(context, resourceId, -1, -1, 640)


    override fun displayLocalImage(resource: Int, view: ImageView?) {
        view?.loadResourceInto(resource)
    }

    override fun displayHighqualityRoundedImage(path: String?, view: ImageView?, radius: Int, complete: ImageLoader.OnLoadComplete?) {
        view?.loadBitmap(path) {
            roundedCorners {
                this.radius(radius)
            }
            // The ARGB_8888 preference is the only difference from displayRoundedBitmap.
            decodeFormat(DecodeFormat.PREFER_ARGB_8888)
            load(path, complete)
        }
    }


    override fun displayPostProcessImage(path: String?, view: ImageView?, process: ImageLoader.OnPreProcess?) {
        // When process is null or returns null, the original bitmap is returned untouched; the
        // pool and output size are ignored.
        val transformation = object : SimpleBitmapTransformation() {
            override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
                return process?.process(toTransform) ?: toTransform
            }
        }

        view?.loadBitmap(path) {
            transform(transformation)
        }
    }

    @Deprecated("")
    override fun loadImageSync(path: String?): Bitmap? {
        return null
    }

    override fun loadImage(path: String?, complete: ImageLoader.OnLoadComplete?) {
        // The -1 width and height are passed unchanged into OverrideSize.
        loadImage(path, -1, -1, complete)
    }

    override fun loadImage(path: String?, width: Int, height: Int, complete: ImageLoader.OnLoadComplete?) {
        // Unlike loadImageOSS, this path always supplies a size override.
        loadImageImpl(path, ImageOptions.OverrideSize(width, height), complete)
    }

    @Deprecated("")
    override fun loadLocalImage(resourceId: Int, width: Int, height: Int): Bitmap? =
            BitmapUtil.decodeResource(context, resourceId, width, height, 0)


    override fun diplayGifImage(path: Any?, view: ImageView?) {
        view?.loadInto(path) {
            disableTransition(false)
        }
    }

    override fun diplayGifImage(path: Any?, view: ImageView?, config: GifImageConfig) {
        view?.loadInto(path) {
            disableTransition(false)
            // The size, placeholder and error images all come from config; success and failure are
            // reported to config.listener if it is set.
            overrideSize(ImageOptions.OverrideSize(config.width, config.height))
            placeholder(config.placeHolderId)
            error(config.failImageId)
            requestListener {
                onSuccess {
                    // A null drawable is reported as width 0 and height 0.
                    config.listener?.onSuccess("", AbsImageInfo(it?.intrinsicWidth
                            ?: 0, it?.intrinsicHeight ?: 0))
                }

                onFailed {
                    config.listener?.onFailure("", Throwable(it))
                }
            }
        }
    }


    override fun loadImageOSS(path: String?, complete: ImageLoader.OnLoadComplete?) {
        // A value of -1 marks each option as unset, and the condition below treats it as absent.
        loadImageOSS(path, -1, -1, -1, -1, complete)
    }

    override fun loadImageOSS(path: String?, width: Int, height: Int, complete: ImageLoader.OnLoadComplete?) {
        loadImageOSS(path, width, height, -1, -1, complete)
    }

    override fun loadImageOSS(path: String?, width: Int, height: Int, mode: Int, radius: Int, complete: ImageLoader.OnLoadComplete?) {
        var realPath = path;
        // The OSS query is built only when a size or mode is given and the path has no query yet.
        // A radius alone never adds processing. A null path is never rewritten and loads as is.
        if ((width != -1 || height != -1 || mode != -1) && realPath != null && !realPath.contains("?")) {
            //当宽/高任何一个超过4096时，不再对原始图片进行质量处理
            if (width > 4096 || height > 4096 || radius > 4096) {
                // Oversized requests load the bare original path with no size override.
                loadImageImpl(realPath, null, complete)
                return
            }
            val url = StringBuilder()
            url.append(realPath)
            url.append("?x-oss-process=image")
            //缩放高宽
            if (width != -1) {
                // Example: width 200, height 100, mode 1, radius 10 gives
                // "?x-oss-process=image/resize,w_200,h_100,m_lfit/rounded-corners,r_10".
                url.append("/resize,w_" + width)
            }
            if (height != -1) {
                // Height joins an existing resize segment or starts a new one, so height 100 alone
                // gives "/resize,h_100".
                if (url.indexOf("/resize") == -1) {
                    url.append("/resize,h_" + height)
                } else {
                    url.append(",h_" + height)
                }
            }
            if (mode != -1) {
                // A mode with no width or height still needs the resize segment, so mode 3 alone
                // gives "/resize,m_fill".
                if (url.indexOf("/resize") == -1) {
                    url.append("/resize")
                }
                when (mode) {
                    1 ->
                        url.append(",m_lfit")
                    2 ->
                        url.append(",m_mfit")
                    3 ->
                        url.append(",m_fill")
                    4 ->
                        url.append(",m_pad")
                    5 ->
                        url.append(",m_fixed")
                }
            }
            if (radius != -1) {
                // Corners form a separate segment; a radius is only reached when a size or mode
                // opened this block.
                url.append("/rounded-corners,r_" + radius)
            }

            realPath = url.toString()
        }
        // Paths that were not rewritten, including null ones and those with an existing query, are
        // loaded as given.
        loadImageImpl(realPath, null, complete)
    }


    /**
     * overrideSize is applied only for non-null sizes; the OSS path passes null so the decoded
     * size is not overridden.
     */
    private fun loadImageImpl(path: String?, size: ImageOptions.OverrideSize?, complete: ImageLoader.OnLoadComplete?) {
        context?.loadBitmapInto(path) {
            if (size != null) {
                overrideSize(size)
            }

            load(path, complete)
        }
    }

    override fun getCachePath(path: String?): String {
        // Returns an empty string when cacheFile yields no file.
        return GildeCacheFile.cacheFile(path)?.absolutePath ?: ""
    }

    override fun clearMemory(context: Context) {
        Glide.c(context).b()
    }

    override fun onLowMemory(context: Context) {
        // Forwards the low-memory signal to Glide for the given context.
        Glide.c(context).onLowMemory()
    }

    override fun onTrimMemory(context: Context, level: Int) {
        // Passes the trim level unchanged to Glide.
        Glide.c(context).onTrimMemory(level)
    }
}
