package com.obvalia.image.glide.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obvalia.image.glide.target.CustomImageViewTarget
import com.obvalia.image.glide.target.CustomPreloadTarget
import com.obvalia.image.glide.utils.getDrawableResourceUri
import com.obvalia.image.glide.utils.isDestroy

private const val DRAWABLE_PREFIX = "drawable://"

/**
 * 加载图片并显示
 * @param model 图片文件类型：网络路径、本地路径、drawable资源
 * @param options 加载图片定制配置
 * */
@SuppressLint("CheckResult")
fun ImageView.load(model: Any?, options: (ImageOptions<Drawable>.() -> Unit)? = null) {
    // Returning here starts no request, so neither the target nor any listener callback runs for a
    // destroyed context.
    if (context == null || context.isDestroy()) { //context为空的情况
        return
    }
    var imageModel = modelCompat(context, model) //加载drawable格式图片兼容
    val imageOption = ImageOptions<Drawable>().apply { options?.invoke(this) } //传入配置
    var glideRequest = Glide.with(this)
        .load(imageModel) //解析图片模型
        .apply { GlideRequestOptions.openSwitchHost(imageModel, imageOption) } //开启域名切换功能
        .apply {  //配置加载过程
            // Only a positive multiplier asks for a scaled-down thumbnail of the same model; zero
            // or a negative value leaves it off.
            if (imageOption.thumbnail > 0F) {
                thumbnail(imageOption.thumbnail)
            }
            // A second request for thumbnailUrl is attached as the thumbnail, typed as Drawable to
            // match the main request.
            if (imageOption.thumbnailUrl != null) {
                thumbnail(Glide.with(context).`as`(Drawable::class.java).load(imageOption.thumbnailUrl))
            }
            GlideRequestOptions.addProgressListener(imageModel, imageOption)//添加进度监听事件
        }
        // The RequestOptions go onto the builder set up above, before the listener and target are
        // attached.
        GlideRequestOptions.getRequestOptions(this, imageOption)//获取请求配置
            .let { glideRequest.apply(it) }// 把请求配置赋予请求
            .listener(
                SimpleRequestListener(imageOption.requestListener)//加载状态回调封装
            ).into(
                CustomImageViewTarget(
                    imageModel,
                    this,
                    imageOption.requestListener
                )
            )//最后请求直接加载到View上
}

/**
 * 同步加载图片
 * @param model 图片模型
 * @param options 加载图片定制配置
 * */
@SuppressLint("CheckResult")
fun Context.loadImageSyncToBitmap(model: Any?, options: (ImageOptions<Bitmap>.() -> Unit)? = null): Bitmap? {
    val imageOption = ImageOptions<Bitmap>().apply { options?.invoke(this) }
    val futureTarget = Glide.with(this)
        .asBitmap()
        .load(model)
        .apply { GlideRequestOptions.openSwitchHost(model, imageOption) }
        .apply {
            GlideRequestOptions.addProgressListener(model, imageOption)
        }
        .apply(GlideRequestOptions.getRequestOptions(this, imageOption))
        .listener(SimpleRequestListener(imageOption.requestListener))
        .submit() // 同步获取
    // get() blocks the calling thread until the bitmap is ready, and it throws if the load fails.
    return futureTarget.get()
}

/**
 * 预加载图片为Bitmap
 * @param model 图片文件类型：网络路径、本地路径、drawable资源
 * @param options 加载图片定制配置
 * */
@SuppressLint("CheckResult")
fun Context.loadImageToBitmap(model: Any?, options: (ImageOptions<Bitmap>.() -> Unit)? = null) {
    if (this.isDestroy()) {
        return
    }
    val imageModel = modelCompat(this, model)
    val imageOption = ImageOptions<Bitmap>().apply { options?.invoke(this) }
    val manager = Glide.with(this)
    // Int.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the bitmap is decoded at its source size
    // rather than a view's size.
    val simpleTarget = CustomPreloadTarget.obtain<Bitmap>(manager, Int.MIN_VALUE, Int.MIN_VALUE)
    // The DATA disk strategy is applied after getRequestOptions, so it overrides any strategy set
    // there and keeps the unmodified source on disk.
    manager
        .asBitmap()
        .load(imageModel)
        .apply { GlideRequestOptions.openSwitchHost(imageModel, imageOption) }
        .apply {
            GlideRequestOptions.addProgressListener(imageModel, imageOption)
        }
        .apply(GlideRequestOptions.getRequestOptions(this, imageOption))
        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)) //磁盘缓存策略
        .listener(SimpleRequestListener(imageOption.requestListener))
        .into(simpleTarget)
}

/**
 * 加载图片Bitmap
 * @param model 图片文件类型：网络路径、本地路径、drawable资源
 * @param options 加载图片定制配置
 * */
@SuppressLint("CheckResult")
fun ImageView.loadWithBitmap(model: Any?, options: (ImageOptions<Bitmap>.() -> Unit)? = null) {
    if (context == null || context.isDestroy()) { //context为空的情况
        return
    }
    val imageModel = modelCompat(context, model)
    val imageOption = ImageOptions<Bitmap>().apply { options?.invoke(this) }
    Glide.with(this)
        .asBitmap()
        .load(imageModel)
        .apply { GlideRequestOptions.openSwitchHost(imageModel, imageOption) }
        .apply {
            if (imageOption.thumbnail > 0F) {
                thumbnail(imageOption.thumbnail)
            }
            if (imageOption.thumbnailUrl != null) {
                thumbnail(Glide.with(context).`as`(Bitmap::class.java).load(imageOption.thumbnailUrl))
            }
            GlideRequestOptions.addProgressListener(imageModel, imageOption)
        }
        .let { it.apply(GlideRequestOptions.getRequestOptions(this, imageOption)) }
        .listener(SimpleRequestListener(imageOption.requestListener))
        .into(
            CustomImageViewTarget(
                imageModel,
                this,
                imageOption.requestListener
            )
        )
}

private fun modelCompat(context: Context, model: Any?): Any? {
    if (model is String && model.startsWith(DRAWABLE_PREFIX)) {
        try {
            val resIdStr = model.replace(DRAWABLE_PREFIX, "")
            if (resIdStr.isNotEmpty()) {
                val resId = Integer.parseInt(resIdStr)
                return model.getDrawableResourceUri(context, resId)
            }
        } catch (e: Exception) {
            // ignore
        }
    }
    return model
}
