/*
 * Declares the contract an image engine fulfils: memory and lifecycle hooks, display calls that
 * load a URL or resource straight into an ImageView, and load calls that return a Bitmap or
 * deliver it through OnLoadComplete. OnLoadProcess adds start, cancel and failure events to the
 * completion callback. OnPreProcess lets a caller swap the decoded bitmap before it is shown. The
 * signatures allow null URLs and views almost everywhere, so an implementation has to accept them.
 */
package com.obvalia.image.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.obvalia.image.imageloader.gifconfig.GifImageConfig

/**
 * The image engine that ImageLoadUtil hands out; ImageLoaderImpl (Glide) is the one the app picks.
 */
interface ImageLoader {

    /**
     * success tells whether bitmap holds the loaded image; url is the address that was asked for.
     */
    fun interface OnLoadComplete {
        fun onLoadComplete(success: Boolean, bitmap: Bitmap?, url: String?)
    }

    /**
     * OnLoadComplete that also hears when a load starts, fails (before onLoadComplete(false)) or is
     * cancelled.
     */
    interface OnLoadProcess : OnLoadComplete {
        fun onLoadStart(url: String?)
        fun onLoadCancel(url: String?)
        fun onLoadFailed(url: String?, message: String?)
    }

    /**
     * Turns the decoded bitmap into the one to show; null keeps the decoded one.
     */
    fun interface OnPreProcess {
        fun a(bitmap: Bitmap): Bitmap?
    }

    /**
     * The context is nullable here, while clearMemory, onLowMemory and onTrimMemory require one.
     */
    fun init(context: Context?)
    fun clearMemory(context: Context)
    fun onLowMemory(context: Context)
    fun onTrimMemory(context: Context, level: Int)
    /**
     * By its signature this returns a non-null path even when imageUrl is null.
     */
    fun getCachePath(imageUrl: String?): String

    fun displayLocalImage(resId: Int, imageView: ImageView?)
    fun displayCompatLocalImage(resId: Int, imageView: ImageView?)
    fun displayCompat4xLocalImage(resId: Int, imageView: ImageView?)

    fun displayImage(url: String?, imageView: ImageView?)
    fun displayImage(url: String?, imageView: ImageView?, placeHolder: Int)
    fun displayImage(url: String?, imageView: ImageView?, onLoadComplete: OnLoadComplete?)
    fun displayCompatImage(url: String?, imageView: ImageView?)
    fun displayCompatImage(url: String?, imageView: ImageView?, placeHolder: Int)
    fun displayCompatImage(url: String?, imageView: ImageView?, onLoadComplete: OnLoadComplete?)

    fun displayRoundedBitmap(url: String?, imageView: ImageView?, cornerRadiusPixels: Int)
    fun displayRoundedBitmap(url: String?, imageView: ImageView?, cornerRadiusPixels: Int, onLoadComplete: OnLoadComplete?)
    fun displayHighqualityRoundedImage(url: String?, imageView: ImageView?, corner: Int, onLoadComplete: OnLoadComplete?)
    fun displayPostProcessImage(url: String?, imageView: ImageView?, onPreProcess: OnPreProcess?)
    fun displayCircleImage(url: String?, imageView: ImageView?, placeHolder: Int)
    fun displayCircleImage(url: String?, imageView: ImageView?, placeHolder: Int, strokeColor: Int, strokeWidth: Int)
    /**
     * The source is typed Any?, so something other than a string URL can be passed.
     */
    fun diplayGifImage(url: Any?, imageView: ImageView?)
    fun diplayGifImage(url: Any?, imageView: ImageView?, config: GifImageConfig)

    /**
     * The result is nullable, so a resource that fails to load gives null rather than throwing, as
     * far as the signature goes.
     */
    fun loadLocalImage(resId: Int, width: Int, height: Int): Bitmap?
    fun loadLocalCompatImage(context: Context?, resId: Int): Bitmap?
    fun loadLocalCompat4xImage(context: Context?, resId: Int): Bitmap?
    fun loadImageSync(url: String?): Bitmap?
    fun loadImage(url: String?, onLoadComplete: OnLoadComplete?)
    /**
     * This is the sized form of loadImage; the result still arrives only through onLoadComplete.
     */
    fun loadImage(url: String?, width: Int, height: Int, onLoadComplete: OnLoadComplete?)
    fun loadImageOSS(url: String?, onLoadComplete: OnLoadComplete?)
    fun loadImageOSS(url: String?, width: Int, height: Int, onLoadComplete: OnLoadComplete?)
    /**
     * This is the fullest OSS overload, with a scale mode and a corner value added to the size.
     */
    fun loadImageOSS(url: String?, width: Int, height: Int, scaleMode: Int, corner: Int, onLoadComplete: OnLoadComplete?)
}
